/*
 * Builds a shutter curve from the x and y arrays of a 10 by 10 square and checks how many graphic
 * points the stored region holds.
 */
package com.dordarex.jvision.overlay.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A curve built from stored coordinates.
 */
class CurveOverlayTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void aShutterCurveKeepsALastPointThatDiffersFromTheFirst() {
		// The last corner (0,10) differs from the first (0,0), so it must not be dropped as though
		// it already closed the curve.
		CurveOverlay shutter = new CurveOverlay(new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 },
				AnnotationUnits.Pixel, false, true);
		// four points, stored closed by repeating the first
		assertEquals(5, shutter.storeROI().get(0).getNumberOfGraphicPoints());
	}
}
