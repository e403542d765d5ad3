/*
 * Runs one image through a fresh TranscodeProcessor and checks what comes back: the same object,
 * or a new one carrying another transfer syntax. Each image is a single-frame 8x8, 8-bit
 * MONOCHROME2 secondary capture. Its frame bytes are stored in the data cache and referenced by a
 * CachedPixelDataInfo. The options hold either ALLOWED_TRANSFER_SYNTAXES, as a one-element set, or
 * a UID_MAP of what the target accepts per SOP class. The pixel test platform is joined once
 * before the tests run.
 */
package com.renvorio.pacs.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;

import java.util.Collections;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The "Transcode" step: which transfer syntax an object leaves in (the allowed list of the export,
 * else what the store target accepts for its SOP class) and what happens to its frames.
 */
class TranscodeProcessorTest {

	private static final String JPEG_BASELINE = "1.2.840.10008.1.2.4.50";
	private static final String MPEG2 = "1.2.840.10008.1.2.4.100";
	/**
	 * Incremented before use, so the first object gets "1.2.3.9.1" and every later call gets a
	 * distinct SOP instance UID and cache ID; it is static and shared by all tests.
	 */
	private static int instance;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	/**
	 * Builds the dataset and stores the given bytes unchanged as a persistent cache object. The
	 * bytes are not checked against ts, which is why the MPEG2 test can pass four bytes. The frame
	 * info then ties ts, the cache ID and the dataset together as frame 0.
	 */
	private static ImageObject loaded(String ts, byte[] frame) {
		String iuid = "1.2.3.9." + ++instance;
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.9");
		ds.setString(Tag.TransferSyntaxUID, VR.UI, ts);
		// 8 rows times 8 columns, one 8-bit sample each, gives the 64 bytes that grey() produces.
		ds.setInt(Tag.Rows, VR.US, 8);
		ds.setInt(Tag.Columns, VR.US, 8);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ImageObject image = new ImageObject();
		image.setDataset(ds);
		image.setNumberOfFrames(1);
		// The key combines the study UID, the instance UID with "F0" appended, and index 0, so
		// each instance from loaded() has its own cache entry.
		CacheID cacheID = DataCacheProviderFactory.getCache().createID("1.2.3.9", iuid + "F0", 0);
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer(frame), ByteArrayContainer.class,
				cacheID);
		image.setFrame(new CachedPixelDataInfo(ts, cacheID, ds), 0);
		// Called last, once the dataset, the frame count and frame 0 are in place.
		image.finished();
		return image;
	}

	/**
	 * Bytes 0 to 31 are 50 and bytes 32 to 63 are 180, so the top four rows are dark and the
	 * bottom four are bright. Byte 0 and byte 63 therefore fall in different halves.
	 */
	private static byte[] grey() {
		byte[] pixels = new byte[64];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) (i < 32 ? 50 : 180);
		}
		return pixels;
	}

	/**
	 * A new processor for each call: prepareProcessing gets the options and a null second
	 * argument, and process returns the possibly replaced object.
	 */
	private static ImageObject transcode(Properties options, ImageObject image) throws Exception {
		TranscodeProcessor transcode = new TranscodeProcessor();
		transcode.prepareProcessing(options, null);
		return (ImageObject) transcode.process(image);
	}

	/**
	 * The value under the key is a Set, not a String.
	 */
	private static Properties allowing(String ts) {
		Properties options = new Properties();
		options.put("ALLOWED_TRANSFER_SYNTAXES", Collections.singleton(ts));
		return options;
	}

	@Test
	void leavesObjectsInAnAllowedTransferSyntaxUnchanged() throws Exception {
		ImageObject image = loaded(UID.ExplicitVRLittleEndian, grey());
		assertSame(image, transcode(allowing(UID.ExplicitVRLittleEndian), image));
		// nothing allowed for the SOP class by the store target: unchanged as well
		Properties options = new Properties();
		options.put("UID_MAP", new UIDMap());
		assertSame(image, transcode(options, image));
	}

	@Test
	void followsWhatTheStoreTargetAcceptsForTheSopClass() throws Exception {
		UIDMap accepted = new UIDMap();
		// The store target accepts only implicit VR little endian for secondary capture, which
		// differs from the explicit VR source.
		accepted.addTransferSyntaxUID(UID.SecondaryCaptureImageStorage, UID.ImplicitVRLittleEndian);
		Properties options = new Properties();
		options.put("UID_MAP", accepted);
		ImageObject image = loaded(UID.ExplicitVRLittleEndian, grey());

		ImageObject result = transcode(options, image);

		// The processor returns a new object whose dataset names the target syntax.
		assertNotSame(image, result);
		assertEquals(UID.ImplicitVRLittleEndian, result.getDataset().getString(Tag.TransferSyntaxUID));
		// uncompressed frames are handed on as they are
		assertSame(image.getFrame(0), result.getFrame(0));
	}

	@Test
	void encodesIntoTheOnlyAllowedCompressedSyntax() throws Exception {
		// JPEG Baseline is the only allowed syntax, so the uncompressed frame has to be encoded
		// rather than passed on.
		ImageObject result = transcode(allowing(JPEG_BASELINE), loaded(UID.ExplicitVRLittleEndian, grey()));

		assertEquals(JPEG_BASELINE, result.getDataset().getString(Tag.TransferSyntaxUID));
		IPixelDataInfo frame = result.getFrame(0);
		assertEquals(JPEG_BASELINE, frame.getTransferSyntaxUID());
		// The reader holds the cached data until releaseData, which is why the release sits in
		// finally.
		PixelDataReader reader = new PixelDataReader(frame);
		try {
			byte[] decoded = (byte[]) PixelDataDecoderFactory.getInstance().decode(
					new DatasetImagePixel(result.getDataset()), (ByteArrayContainer) reader.getData(), JPEG_BASELINE);
			// JPEG Baseline is lossy, so each pixel may differ from the source by up to 4. For
			// example, byte 0 must decode to 46..54 and byte 63 to 176..184. The message shows the
			// actual value.
			assertTrue(Math.abs((decoded[0] & 0xFF) - 50) <= 4, String.valueOf(decoded[0] & 0xFF));
			assertTrue(Math.abs((decoded[63] & 0xFF) - 180) <= 4, String.valueOf(decoded[63] & 0xFF));
		} finally {
			reader.releaseData();
		}
	}

	@Test
	void leavesObjectsItCannotDecodeUnchanged() throws Exception {
		// No decoder is expected for these bytes, so the object comes back as the same instance
		// even though the allowed syntax differs from its own.
		ImageObject video = loaded(MPEG2, new byte[] { 0, 0, 1, (byte) 0xB3 });
		assertSame(video, transcode(allowing(UID.ImplicitVRLittleEndian), video));
	}
}
