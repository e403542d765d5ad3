/*
 * Runs CDDicomReader over real files produced with the dcmtk command-line tools, which must be on
 * the path, and records what it reports through a DicomDataListenerAdapter. A temporary directory
 * holds the dump, the little endian intermediate and the converted file. read() parses one file
 * together with its URL, so the reported CDDiskPixelDataInfo can read its pixels back from that
 * file after the stream is closed. The static setup installs NonPersistentCache and CacheHandler
 * on the shared platforms before any file is read.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.cdviewer.cache.CacheHandler;
import com.renvorio.pacs.impaxee.cdviewer.cache.NonPersistentCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media viewer reads a deflated image from the medium (made with dcmtk) and reads its
 * pixels again from the file when they are referenced; an encapsulated (RLE) image is announced
 * once, with its pixel data.
 */
class CDDicomReaderTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class };

	@TempDir
	static Path dir;

	@BeforeAll
	static void platform() throws Exception {
		// NonPersistentCache is contributed as the data cache provider with priority 200 before
		// the pixel platform is joined. CacheHandler becomes the DICOM cache after the shipped
		// configuration is registered.
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<provider class=\"" + NonPersistentCache.class.getName() + "\" priority=\"200\"/>");
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + CacheHandler.class.getName() + "\"/>");
	}

	/** a 2x2 16-bit image written by dump2dcm, converted by the given dcmtk tool (or none) */
	private static File image(String name, String... convert) throws Exception {
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI 1.2.3.7.1\n"
				+ "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI 1.2.3.7.1\n(0010,0020) LO PID1\n"
				+ "(0020,000d) UI 1.2.3.7\n(0028,0002) US 1\n(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n"
				+ "(0028,0011) US 2\n(0028,0100) US 16\n(0028,0101) US 16\n(0028,0102) US 15\n(0028,0103) US 0\n"
				+ "(7fe0,0010) OW 0001\\0fff\\1234\\8000\n";
		Files.write(dir.resolve(name + ".dump"), dump.getBytes(StandardCharsets.US_ASCII));
		// Every image first becomes an explicit little endian file. The converter then receives
		// that file and the final name as its last two arguments, e.g. dcmconv +td DEFL.le DEFL.
		run("dump2dcm", "--write-file", "+te", name + ".dump", name + ".le");
		List<String> cmd = new ArrayList<>(Arrays.asList(convert));
		cmd.addAll(List.of(name + ".le", name));
		run(cmd.toArray(new String[0]));
		return dir.resolve(name).toFile();
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Standard error is merged into standard output and read to the end before waitFor, so the
		// tool cannot stall on a full pipe. A non-zero exit puts the tool's output into the
		// exception.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException(out);
		}
	}

	/**
	 * Keeps, in call order, the pixel-data flag of each header announcement and each reported
	 * pixel data info.
	 */
	private static class Recorder extends DicomDataListenerAdapter {
		final List<Boolean> headers = new ArrayList<>();
		final List<IPixelDataInfo> frames = new ArrayList<>();

		@Override
		public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
			headers.add(pixelDataAvailable);
		}

		@Override
		public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
			frames.add(pixelData);
		}
	}

	/** reads the file as the media viewer's retriever does */
	private static Recorder read(File file) throws Exception {
		Recorder recorder = new Recorder();
		try (InputStream in = new FileInputStream(file)) {
			// The stream is closed when parse returns. The readFromDisk call in the deflate test
			// works on the file URL given here.
			new CDDicomReader(in, file.toURI().toURL(), "1.2.3.7.1", null, recorder).parse();
		}
		return recorder;
	}

	@Test
	void deflatedPixelsAreReadAgainFromTheFile() throws Exception {
		Recorder recorder = read(image("DEFL", "dcmconv", "+td"));
		assertEquals(1, recorder.frames.size());
		CDDiskPixelDataInfo pixels = (CDDiskPixelDataInfo) recorder.frames.get(0);
		// The pixel info keeps the file's deflated transfer syntax, yet readFromDisk yields the
		// inflated samples 0001, 0FFF, 1234, 8000 as little endian bytes.
		assertEquals("1.2.840.10008.1.2.1.99", pixels.getTransferSyntaxUID());
		assertArrayEquals(new byte[] { 1, 0, (byte) 0xff, 0x0f, 0x34, 0x12, 0, (byte) 0x80 }, Arrays.copyOf(pixels.readFromDisk(), 8));
	}

	@Test
	void anEncapsulatedImageIsAnnouncedOnceWithItsPixels() throws Exception {
		Recorder recorder = read(image("RLE", "dcmcrle"));
		// There must be exactly one header call, flagged with pixel data, and exactly one frame.
		assertEquals(List.of(true), recorder.headers);
		assertEquals(1, recorder.frames.size());
	}
}
