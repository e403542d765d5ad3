package com.dordarex.jvision.image.fithandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Zoom of a display: the visible part of the image relative to its size, limited to zoom 0.2 to 8,
 * and its exchange with a presentation state's displayed area.
 */
class DisplayedAreaTest {

	private static final double EPS = 1e-9;

	private static final AreaFitHandler.ViewportCenterAlignmentX CENTER = AreaFitHandler.ViewportCenterAlignmentX.CENTER;

	@Test
	void zoomingInHalvesTheVisibleAreaAroundItsCenter() {
		ImageDef image = new ImageDef(512, 512, 0.5, 0.5);
		DisplayedArea area = DisplayedArea.createFullImage();
		assertEquals(1.0, area.getAbsoluteZoomFactor(image, 512, 512), EPS);
		// A relative size of 0.5 halves the visible area, which doubles the zoom; the true result
		// reports a change.
		assertTrue(area.applyRelativeSizeChange(0.5, image, CENTER, 512, 512));
		assertEquals(2.0, area.getAbsoluteZoomFactor(image, 512, 512), EPS);
		// the same size again changes nothing
		assertFalse(area.setDimension(area.getDimension(), image, CENTER, 512, 512));
	}

	@Test
	void zoomIsLimitedToTheRangeFromOneFifthToEight() {
		ImageDef image = new ImageDef(256, 256, 1, 1);
		DisplayedArea area = DisplayedArea.createFullImage();
		// 0.01 would mean zoom 100, so the zoom is held at 8; after reset, 100 would mean zoom
		// 0.01 and is held at 0.2.
		area.applyRelativeSizeChange(0.01, image, CENTER, 256, 256);
		assertEquals(8.0, area.getAbsoluteZoomFactor(image, 256, 256), EPS);
		area.reset();
		area.applyRelativeSizeChange(100, image, CENTER, 256, 256);
		assertEquals(0.2, area.getAbsoluteZoomFactor(image, 256, 256), EPS);
	}

	@Test
	void areaFollowsTheShapeOfTheView() {
		// a square image in a view twice as wide as high shows twice its width
		ImageDef image = new ImageDef(100, 100, 1, 1);
		DisplayedArea area = DisplayedArea.createFullImage();
		// In a 200 by 100 view the displayed area keeps the view's 2:1 shape whatever the relative
		// size.
		area.applyRelativeSizeChange(1.0 / 1.5, image, CENTER, 200, 100);
		assertEquals(2.0, area.getDimension().width / area.getDimension().height, EPS);
	}

	@Test
	void fitFactorIsLimitedByTheTighterSide() {
		// The arguments are image width and height, then view width and height: 400/200 = 2
		// against 400/100 = 4 gives 2, and 800/100 = 8 against 400/100 = 4 gives 4.
		assertEquals(2.0, FullVisualFitHandler.computeAbsoluteZoomFactor(200, 100, 400, 400), EPS);
		assertEquals(4.0, FullVisualFitHandler.computeAbsoluteZoomFactor(100, 100, 800, 400), EPS);
	}
}
