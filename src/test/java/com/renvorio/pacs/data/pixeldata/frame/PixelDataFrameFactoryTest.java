/*
 * Checks that a native explicit little endian frame stored in the data cache comes back through
 * the default frame provider as the expected frame class with the expected sample values. The
 * shared platform is joined once, before any test runs, so the cache, the frame provider and the
 * decoders are registered. Each test builds a description of one row and three columns. read
 * stores the bytes under a fresh cache ID, asks the provider for the frame and copies out the
 * accessor's data. Samples per pixel and pixel representation pick the frame class: unsigned grey,
 * signed grey or packed RGB.
 */
package com.renvorio.pacs.data.pixeldata.frame;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.pixeldata.frame.impl.RGBIntPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.ShortPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.UShortPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;

import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A native (uncompressed little endian) frame as the loader delivers it, read through the frame
 * provider: decoded on first access, masked to the stored bits when unsigned and sign-extended from
 * the high bit when signed; colour frames give packed RGB.
 */
class PixelDataFrameFactoryTest {

	/**
	 * Explicit VR little endian, so the stored bytes are uncompressed with the low byte first;
	 * 0xFF, 0x0F reads as 0x0FFF.
	 */
	private static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";

	@BeforeAll
	static void platform() throws Exception {
		// Must run before read, which reaches the cache and the frame provider through the
		// factories this registers.
		PixelTestPlatform.join();
	}

	/**
	 * The high bit is bitsStored - 1, so with 12 stored bits it is 11 and the samples occupy bits
	 * 0 to 11 of each 16-bit word.
	 */
	private static Attributes description(int samples, int bitsAllocated, int bitsStored, int signed, String photometric) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4");
		ds.setInt(Tag.Rows, VR.US, 1);
		ds.setInt(Tag.Columns, VR.US, 3);
		ds.setInt(Tag.SamplesPerPixel, VR.US, samples);
		ds.setInt(Tag.BitsAllocated, VR.US, bitsAllocated);
		ds.setInt(Tag.BitsStored, VR.US, bitsStored);
		ds.setInt(Tag.HighBit, VR.US, bitsStored - 1);
		ds.setInt(Tag.PixelRepresentation, VR.US, signed);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		return ds;
	}

	/**
	 * Incremented on each read so that every frame gets its own instance part in the cache ID and
	 * never reads bytes stored by another test.
	 */
	private static int frameNumber;

	private static Object read(Attributes description, byte[] pixelData, Class<?> frameClass) {
		// cached as the loader caches a frame: by study, instance and frame number
		CacheID cacheID = DataCacheProviderFactory.getCache().createID("1.2.3", "1.2.3.4F" + frameNumber++, 0);
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer(pixelData), ByteArrayContainer.class,
				cacheID);
		// The provider picks the frame class from the description; the frame has 3 pixels because
		// the description is 1 row by 3 columns.
		IPixelDataFrame<?> frame = PixelDataFrameUtilities.createPixelDataFrame(
				PixelDataFrameUtilities.DefaultPixelDataFrameProvider,
				new CachedPixelDataInfo(EXPLICIT_LE, cacheID, description), "1.2.3.4");
		assertTrue(frameClass.isInstance(frame), String.valueOf(frame));
		assertEquals(3, frame.getNumPixels());
		IPixelAccessor<?> accessor = frame.getPixelAccessor();
		// release sits in finally, so it runs even when getData throws.
		try {
			return accessor.getData();
		} finally {
			accessor.release();
		}
	}

	@Test
	void readsUnsignedTwelveBitFrameMaskedToStoredBits() {
		// 0x0FFF, 0xF123 (bits above the stored ones set), 0x0001
		byte[] pixels = { (byte) 0xFF, 0x0F, 0x23, (byte) 0xF1, 0x01, 0x00 };
		short[] data = (short[]) read(description(1, 16, 12, 0, "MONOCHROME2"), pixels, UShortPixelDataFrame.class);
		// Arrays.copyOf limits the comparison to the 3 pixels, whatever the array's length; 0xF123
		// keeps only its low 12 bits, 0x0123.
		assertArrayEquals(new short[] { 0x0FFF, 0x0123, 0x0001 }, Arrays.copyOf(data, 3));
	}

	@Test
	void readsSignedTwelveBitFrameSignExtended() {
		// 0x0800 = -2048, 0x07FF = 2047, 0x0FFF = -1
		byte[] pixels = { 0x00, 0x08, (byte) 0xFF, 0x07, (byte) 0xFF, 0x0F };
		short[] data = (short[]) read(description(1, 16, 12, 1, "MONOCHROME2"), pixels, ShortPixelDataFrame.class);
		// 0x0800 has bit 11 set, so it extends to 0xF800, which is -2048 as a short; 0x07FF has
		// bit 11 clear and stays 2047.
		assertArrayEquals(new short[] { -2048, 2047, -1 }, Arrays.copyOf(data, 3));
	}

	@Test
	void readsInterleavedRgbFrameAsPackedPixels() {
		byte[] pixels = { 1, 2, 3, (byte) 255, 0, 0, 0, (byte) 128, 64 };
		int[] data = (int[]) read(description(3, 8, 8, 0, "RGB"), pixels, RGBIntPixelDataFrame.class);
		// Each pixel is three bytes in R, G, B order, with red packed into bits 16 to 23: 1, 2, 3
		// becomes 0x010203.
		assertArrayEquals(new int[] { 0x010203, 0xFF0000, 0x008040 }, Arrays.copyOf(data, 3));
	}
}
