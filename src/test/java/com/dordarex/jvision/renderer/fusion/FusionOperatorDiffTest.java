package com.dordarex.jvision.renderer.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The difference fusion of two images: the absolute difference of 16-bit grey samples, and of each
 * channel of packed colour pixels.
 */
class FusionOperatorDiffTest {

	@Test
	void sixteenBitDifferencesKeepTheirMagnitude() {
		short[] a = { (short) 40000, 10 };
		short[] b = { 0, (short) 40010 };
		short[] d = new short[2];
		// 40000 and 40010 are negative as signed shorts, so samples must be read unsigned: |10 -
		// 40010| = 40000.
		FusionOperatorDiff.INSTANCE.fuse(a, b, d, 2, 1, 0, 2, 65535, null, null);
		assertEquals(40000, d[0] & 0xFFFF);
		assertEquals(40000, d[1] & 0xFFFF);
	}

	@Test
	void aBrighterChannelOfTheSecondImageGivesItsDifference() {
		int[] a = { 0x0A1E32 };
		// The second image is brighter in the top channel and darker in the middle one; both must
		// give 0x14.
		int[] b = { 0x1E0A32 };
		int[] d = new int[1];
		FusionOperatorDiff.INSTANCE.fuse(a, b, d, 1, 1, 0, 1, 255, null, null);
		// channels 0x32 - 0x32, 0x1E - 0x0A and |0x0A - 0x1E|
		assertEquals(0x141400, d[0]);
	}
}
