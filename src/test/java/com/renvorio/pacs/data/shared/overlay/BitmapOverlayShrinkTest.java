package com.renvorio.pacs.data.shared.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Bitmap overlays (one bit a pixel, the first pixel in bit 0): cropped to the set pixels, and read
 * line by line from a frame.
 */
class BitmapOverlayShrinkTest {

	@Test
	void shrinkingKeepsTheNextRowOutOfALine() {
		// 10 columns, 2 rows: pixels at x 0 and 8 of row 0 and at x 0 of row 1
		BitmapOverlayShrink shrink = new BitmapOverlayShrink(2, 10, new int[] { 0, 0 });
		// Nothing is set from column 9 on, so the width becomes 9. Row 1's pixel moves from bit 10
		// to bit 9, and 0x05 becomes 0x03. Left at bit 10, it would read as column 1 of row 1.
		byte[] shrunk = shrink.tryToShrink(new byte[] { 0x01, 0x05, 0x00 });
		assertEquals(9, shrink.getColumns());
		assertArrayEquals(new byte[] { 0x01, 0x03, 0x00 }, shrunk);
	}

	@Test
	void readsALineOfTheSecondFrame() {
		BitmapOverlayShrink shrink = new BitmapOverlayShrink(1, 8, new int[] { 0, 0 });
		// One row of 8 columns makes one byte per frame, so frame 1 is the second byte, 0x5A.
		assertArrayEquals(new byte[] { 0x5A }, shrink.getPaddedLine(new byte[] { 0x00, 0x5A }, 1, 0, 8, 1));
	}
}
