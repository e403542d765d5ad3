package com.dordarex.jvision.renderer.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.toptoolbar.FilterActions.FilterType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The display filters chosen by name as the filter actions do: 3x3 and 5x5 kernels over 8- and
 * 16-bit grey images and packed colour images, normalised by the kernel sum and clamped to the data range.
 */
class ImageFilterOperatorTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	private static IntegerFilterOperator filter(FilterType type) {
		// Components are looked up by the enum constant's name, so renaming a constant breaks the
		// lookup.
		return (IntegerFilterOperator) ImageFilterOperatorFactory.getInstance().getComponent(type.name());
	}

	/** A 5x5 image of value 16 with one pixel of value 160 in the middle. */
	private static byte[] spot() {
		byte[] image = new byte[25];
		java.util.Arrays.fill(image, (byte) 16);
		// Index 12 is the centre of the 5x5 grid; 160 is stored as the signed byte -96 and must be
		// read unsigned.
		image[12] = (byte) 160;
		return image;
	}

	@Test
	void smoothSpreadsASpotByTheWeightsOfItsKernel() {
		byte[] dest = new byte[25];
		filter(FilterType.Smooth).applyFilter(spot(), dest, 5, 5, 0, 5, 255, 0);
		// centre: (12 * 16 + 4 * 160) / 16, edge neighbours (14 * 16 + 2 * 160) / 16, corners (15 * 16 + 160) / 16
		assertEquals(52, dest[12]);
		// These sums are those of a kernel weighting the centre 4, its side neighbours 2 and
		// corners 1, 16 in all.
		assertEquals(34, dest[7]);
		assertEquals(25, dest[6]);
		// the border, half a kernel wide, is not written
		assertEquals(0, dest[0]);
		assertEquals(0, dest[24]);
	}

	@Test
	void resultsAreClampedAndEdgeGetsTheOffset() {
		byte[] dest = new byte[25];
		// sharpen: (10 * 160 - 8 * 16) / 2 = 736 is cut to the data maximum, the neighbours fall below 0
		filter(FilterType.Sharpen).applyFilter(spot(), dest, 5, 5, 0, 5, 255, 0);
		// Expected as (byte) 255 because Java bytes are signed.
		assertEquals((byte) 255, dest[12]);
		// The neighbour result falls below 0 and is clamped to 0.
		assertEquals(0, dest[7]);

		// edge: weights sum to 0, so the sum is taken as is and the offset added
		filter(FilterType.Edge).applyFilter(spot(), dest, 5, 5, 0, 5, 255, 128);
		assertEquals((byte) 255, dest[12]); // 8 * 160 - 8 * 16 + 128
		assertEquals(0, dest[7]); // 8 * 16 - 160 - 7 * 16 + 128 < 0
		byte[] flat = new byte[25];
		java.util.Arrays.fill(flat, (byte) 90);
		filter(FilterType.Edge).applyFilter(flat, dest, 5, 5, 0, 5, 255, 128);
		// On a flat image the zero-sum edge kernel gives 0, so only the offset 128 remains.
		assertEquals((byte) 128, dest[12]);

		// 16-bit data are read unsigned
		short[] src = new short[25];
		java.util.Arrays.fill(src, (short) 40000);
		short[] out = new short[25];
		filter(FilterType.Smooth).applyFilter(src, out, 5, 5, 0, 5, 65535, 0);
		// 40000 is negative as a signed short; read unsigned, a flat image smooths to itself.
		assertEquals(40000, out[12] & 0xffff);
	}

	@Test
	void aFlatColourImageStaysFlatEachChannelOnItsOwn() {
		int[] flat = new int[25];
		java.util.Arrays.fill(flat, 0x1E3264); // channels 100, 50 and 30 from the low byte
		int[] dest = new int[25];
		// The colour variant takes no offset argument.
		filter(FilterType.Smooth).applyFilter(flat, dest, 5, 5, 0, 5, 255);
		assertEquals(0x1E3264, dest[12]);
	}

	@Test
	void fiveByFiveKernelsAndUnknownFilterNames() {
		byte[] flat = new byte[49];
		java.util.Arrays.fill(flat, (byte) 100);
		byte[] dest = new byte[49];
		// With 7x7 pixels and a 5x5 kernel only the inner 3x3 is written; index 24 is the centre.
		filter(FilterType.AngioSharpenHigh).applyFilter(flat, dest, 7, 7, 0, 7, 255, 0);
		// a flat area stays flat inside, two pixels of border are left out
		assertEquals(100, dest[24]);
		// Row 1 (indices 7 to 13) lies in the two-pixel border and stays 0.
		assertArrayEquals(new byte[7], java.util.Arrays.copyOfRange(dest, 7, 14));
		// parse is case-sensitive and falls back to None for an unknown name.
		assertEquals(FilterType.None, FilterType.parse("sharpen"));
		assertEquals(FilterType.Sharpen, FilterType.parse("Sharpen"));
	}
}
