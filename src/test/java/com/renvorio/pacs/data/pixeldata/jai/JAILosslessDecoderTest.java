/*
 * Writes a 16 by 16 grid of 12-bit samples as raw little endian bytes plus a dump text, then runs
 * the dcmtk tools dump2dcm and dcmcjpeg in a temporary directory to produce a JPEG Lossless file.
 * That file is read with dcm4che, and its first frame fragment is decoded through the decoder
 * factory. Before the platform is joined, the application information is extended with the media
 * viewer's class, so the product check holds. The test passes only if the decoded shorts equal the
 * samples that were written.
 */
package com.renvorio.pacs.data.pixeldata.jai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media viewer's JPEG decoding: its decoder registers the lossless JPEG reader it loads by name, so
 * a 12-bit frame that dcmtk's dcmcjpeg compressed as JPEG Lossless SV1 decodes to the same samples.
 */
class JAILosslessDecoderTest {

	private static final String LOSSLESS_SV1 = "1.2.840.10008.1.2.4.70";
	private static final int SIZE = 16;

	@TempDir
	static File dir;

	@BeforeAll
	static void platform() throws Exception {
		// Runs before PixelTestPlatform.join, which registers the viewer's native decoder;
		// Product.isCDViewer is asserted true further down.
		BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
				"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		PixelTestPlatform.join();
	}

	private static void run(String... cmd) throws Exception {
		// The command runs in the temp directory with stderr merged into stdout. The output is
		// read in full before waitFor, so the process cannot block on a full pipe, and it becomes
		// the assertion message when the exit code is not 0.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
	}

	@Test
	void decodesLosslessFrameMadeByDcmtk() throws Exception {
		short[] samples = new short[SIZE * SIZE];
		ByteBuffer raw = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < samples.length; i++) {
			// i * 16 % 4096 stays within 0 to 4095, the 12-bit range; for example, i = 256 gives
			// 4096 % 4096 = 0.
			samples[i] = (short) (i * 16 % 4096);
			raw.putShort(samples[i]);
		}
		Files.write(new File(dir, "px.raw").toPath(), raw.array());
		// The dump declares 12 stored bits, high bit 11 and pixel representation 0 (unsigned), and
		// takes the pixel data value from px.raw.
		Files.write(new File(dir, "ct.dump").toPath(), List.of("(0002,0010) UI =LittleEndianExplicit",
				"(0008,0016) UI 1.2.840.10008.5.1.4.1.1.7", "(0008,0018) UI 1.2.3.4", "(0028,0002) US 1",
				"(0028,0004) CS [MONOCHROME2]", "(0028,0010) US " + SIZE, "(0028,0011) US " + SIZE, "(0028,0100) US 16",
				"(0028,0101) US 12", "(0028,0102) US 11", "(0028,0103) US 0", "(7fe0,0010) OW =px.raw"));
		run("dump2dcm", "--write-file", "--update-meta-info", "ct.dump", "ct.dcm");
		// +e1 selects lossless JPEG with first-order prediction (selection value 1), the syntax
		// checked below.
		run("dcmcjpeg", "+e1", "ct.dcm", "ct.jpl");
		Attributes ds;
		try (DicomInputStream in = new DicomInputStream(new File(dir, "ct.jpl"))) {
			// -1, -1 means no length limit and no stop tag, so the whole dataset is read,
			// including the encapsulated pixel data.
			ds = in.readDataset(-1, -1);
		}
		// fragment 0 is the offset table
		byte[] frame = (byte[]) ((Fragments) ds.getValue(Tag.PixelData)).get(1);

		assertTrue(Product.isCDViewer());
		PixelDataDecoderFactory decoders = PixelDataDecoderFactory.getInstance();
		assertTrue(decoders.getSupportedTransferSyntaxUIDs().contains(LOSSLESS_SV1));
		// The frame goes in as a bare byte array, and the result must equal all 256 samples
		// exactly, since the compression is lossless.
		assertArrayEquals(samples, (short[]) decoders.decode(new DatasetImagePixel(ds), frame, LOSSLESS_SV1));
	}
}
