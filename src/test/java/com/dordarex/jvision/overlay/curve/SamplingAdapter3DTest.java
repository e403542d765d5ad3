package com.dordarex.jvision.overlay.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Area of a closed curve as a curve ROI reports it.
 */
class SamplingAdapter3DTest {

	@Test
	void closedPolygonAreaIncludesTheClosingEdge() {
		// a 10 x 10 square away from the image origin
		PolygonCurve square = new PolygonCurve();
		square.addPoint(10, 10, 0);
		square.addPoint(20, 10, 0);
		square.addPoint(20, 20, 0);
		square.addPoint(10, 20, 0);
		// The square lies off the origin, so the closing edge from (10, 20) back to (10, 10)
		// matters: without it the shoelace sum gives 150 instead of 10 * 10 = 100.
		square.setClosed(true);
		assertEquals(100.0, new SamplingAdapter3D(square).getArea2D(), 1e-6);
	}
}
