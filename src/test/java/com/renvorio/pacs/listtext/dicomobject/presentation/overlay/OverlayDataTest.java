package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An overlay 3 pixels wide (rows 1 0 0 and 0 1 1), rendered one byte per pixel as shutter masks and
 * saved overlay planes are: each row comes from its own bits, also where the width is not a
 * multiple of 8.
 */
class OverlayDataTest {

	/**
	 * The expected output: 3 x 2 pixels, one byte each, with rows 1 0 0 and 0 1 1.
	 */
	private static final byte[] PIXELS = { 1, 0, 0, 0, 1, 1 };

	@BeforeAll
	static void platform() throws Exception {
		// putBitmapOverlay and StringOverlayData need a data cache; this registers the dummy one.
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<cache class=\"" + DummyDataCache.class.getName() + "\" priority=\"1\"/>");
	}

	@Test
	void paddedRowsSkipTheirPadding() {
		PaddedOverlayDataWriter writer = new PaddedOverlayDataWriter();
		writer.start();
		for (int bit : new int[] { 1, 0, 0 })
			writer.setBit(bit);
		// The second row starts on its own here, so the reader has to skip the first row's unused
		// bits.
		writer.nextLine();
		for (int bit : new int[] { 0, 1, 1 })
			writer.setBit(bit);
		writer.end();
		byte[] pixels = new byte[6];
		// Width 3 and height 2, drawn into a 3-byte-wide buffer with fill value 1.
		writer.getOverlayData(3, 2).renderTo(0, 0, pixels, 3, 1);
		assertArrayEquals(PIXELS, pixels);
	}

	@Test
	void packedRowsStartMidByte() {
		GrouplessID id = new GrouplessID("overlay");
		// both rows packed in one byte, the first pixel in the lowest bit: 0b00110001
		OverlayUtils.putBitmapOverlay(id, new byte[] { 0x31 });
		byte[] pixels = new byte[6];
		new StringOverlayData(id, 3, 2).renderTo(0, 0, pixels, 3, 1);
		assertArrayEquals(PIXELS, pixels);
	}
}
