/*
 * Exercises the simple blend of two sample arrays at weight 128, in three forms: 16-bit and 8-bit
 * inputs looked up in a colour table, and 16-bit grey output written directly.
 */
package com.dordarex.jvision.renderer.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The weighted blend of two images, looked up in a colour table.
 */
class FusionOperatorSimpleBlendTest {

	@Test
	void sixteenBitSamplesAboveHalfRangeBlendToTheirTableEntry() {
		int[] lut = new int[65536];
		for (int i = 0; i < lut.length; i++) {
			lut[i] = i;
		}
		// 40000 does not fit in a signed short and is stored as a negative value, so the blend
		// must read the samples as unsigned to reach entry 40000 of the identity table.
		short[] a = { (short) 40000 };
		short[] b = { (short) 40000 };
		int[] d = new int[1];
		new FusionOperatorSimpleBlend(128).fuse(a, b, d, lut, 0, 1, 1, 0, 1, 65535, null, null);
		assertEquals(40000, d[0]);
	}

	@Test
	void sixteenBitGreySamplesBlendToTheirWeightedMean() {
		short[] a = { (short) 256 };
		short[] b = { 0 };
		short[] d = new short[1];
		new FusionOperatorSimpleBlend(128).fuse(a, b, d, 1, 1, 0, 1, 65535, null, null);
		// 256 blended with 0 at weight 128 gives 128.
		assertEquals(128, d[0]);
	}

	@Test
	void byteSamplesBlendToTheirColourTableEntry() {
		int[] lut = new int[256];
		Arrays.fill(lut, 0xFF0000);
		byte[] a = { 10 };
		byte[] b = { 20 };
		int[] d = new int[1];
		new FusionOperatorSimpleBlend(128).fuse(a, b, d, lut, 0, 1, 1, 0, 1, 255, null, null);
		assertEquals(0xFF0000, d[0]);
	}
}
