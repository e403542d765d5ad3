/*
 * Checks how WindowDef converts a window between logical units, stored data values and the
 * normalized range, where a data value is divided by the number of grays. The CT helper uses high
 * bit 11 unsigned, which gives 4096 grays, and intercept -1024 with the default slope, so logical
 * = data - 1024.
 */
package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Window/level maths of the image display: the window in logical units (e.g. Hounsfield) against
 * stored data values through the rescale slope and intercept.
 */
class WindowDefTest {

	private static final double EPS = 1e-9;

	/** CT: 12 bits stored, unsigned, rescale intercept -1024. */
	private static WindowDef ct() {
		WindowDef wd = new WindowDef(false, 11);
		wd.setIntercept(-1024);
		return wd;
	}

	@Test
	void windowInHounsfieldUnitsMapsToStoredValues() {
		WindowDef wd = ct();
		wd.setCenter(40);
		wd.setWidth(400);
		// The data center is (40 - (-1024)) / 1 = 1064, while the width is only divided by the
		// slope: 400 / 1 = 400.
		assertEquals(1064, wd.getDataCenter());
		assertEquals(400, wd.getDataWidth());
		assertEquals(1064.0 / 4096, wd.getNormalizedCenter(), EPS);
		assertEquals(400.0 / 4096, wd.getNormalizedWidth(), EPS);
		assertEquals(-1024, wd.dataToLogical(0), EPS);
		assertEquals(0, wd.logicalToData(-1024), EPS);
	}

	@Test
	void normalizedWindowIsTheInverseOfTheLogicalWindow() {
		WindowDef wd = ct();
		// 0.5 of 4096 grays is data 2048, which is logical 2048 - 1024 = 1024; 0.25 of 4096 is a
		// width of 1024.
		wd.setNormalizedCenter(0.5);
		wd.setNormalizedWidth(0.25);
		assertEquals(2048 - 1024, wd.getCenter(), EPS);
		assertEquals(1024, wd.getWidth(), EPS);
		assertEquals(0.5, wd.getNormalizedCenter(), EPS);
		assertEquals(0.25, wd.getNormalizedWidth(), EPS);
	}

	@Test
	void defaultWindowCoversAllGrays() {
		WindowDef unsigned = new WindowDef(false, 11);
		// High bit 11 unsigned means data 0..4095, so the default window has center 2047 and width
		// 4095.
		unsigned.computeWindow();
		assertEquals(4096, unsigned.getGrays());
		assertEquals(2047, unsigned.getCenter(), EPS);
		assertEquals(4095, unsigned.getWidth(), EPS);

		// High bit 15 signed gives 65536 grays centred on 0.
		WindowDef signed = new WindowDef(true, 15);
		signed.computeWindow();
		assertEquals(0, signed.getCenter(), EPS);
		assertEquals(65535, signed.getWidth(), EPS);
		// signed data: 0 lies in the middle of the normalized range
		assertEquals(0.5, signed.getNormalizedCenter(), EPS);
	}

	@Test
	void negativeSlopeStillGivesPositiveWidths() {
		WindowDef wd = new WindowDef(false, 7);
		wd.setSlope(-2);
		wd.setIntercept(100);
		wd.setCenter(0);
		wd.setWidth(40);
		// With slope -2 and intercept 100, center 0 becomes data (0 - 100) / -2 = 50, and width 40
		// / 2 = 20, over 256 grays for high bit 7.
		assertEquals(50, wd.getDataCenter());
		assertEquals(20, wd.getDataWidth());
		assertEquals(20.0 / 256, wd.getNormalizedWidth(), EPS);
		wd.setDataWidth(-30);
		// A data width of -30 with slope -2 gives a logical width of 60.
		assertEquals(60, wd.getWidth(), EPS);
	}

	@Test
	void windowValuesAreFormattedForTheOverlay() {
		WindowDef wd = ct();
		assertEquals("NA", wd.formatValue(Double.NaN));
		// 400.2 is shown rounded to a whole number.
		assertEquals("400", wd.formatValue(400.2));
		assertEquals("-1024", wd.formatValue(-1024));
	}
}
