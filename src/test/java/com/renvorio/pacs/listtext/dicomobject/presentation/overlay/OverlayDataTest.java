package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * An overlay 3 pixels wide (rows 1 0 0 and 0 1 1), rendered one byte per pixel as shutter masks and
 * saved overlay planes are: each row comes from its own bits, also where the width is not a
 * multiple of 8.
 */
class OverlayDataTest {

	private static final byte[] PIXELS = { 1, 0, 0, 0, 1, 1 };

	@Test
	void paddedRowsSkipTheirPadding() {
		PaddedOverlayDataWriter writer = new PaddedOverlayDataWriter();
		writer.start();
		for (int bit : new int[] { 1, 0, 0 })
			writer.setBit(bit);
		writer.nextLine();
		for (int bit : new int[] { 0, 1, 1 })
			writer.setBit(bit);
		writer.end();
		byte[] pixels = new byte[6];
		writer.getOverlayData(3, 2).renderTo(0, 0, pixels, 3, 1);
		assertArrayEquals(PIXELS, pixels);
	}
}
