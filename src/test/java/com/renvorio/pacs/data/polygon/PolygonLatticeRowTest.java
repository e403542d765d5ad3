package com.renvorio.pacs.data.polygon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The lattice points of one row inside a polygon, as area measurements count them: bit x of the
 * row mask is set for each inside point.
 */
class PolygonLatticeRowTest {

	@Test
	void countsPointZeroInsideWhenTheLeftEdgeLiesJustBelowZero() {
		// a rectangle from x -0.5 to 5.5, crossing row 1 at both sides
		IPolygon2D polygon = PolygonFactory.createPolygon2D(new double[] { -0.5, 5.5, 5.5, -0.5 },
				new double[] { -1, -1, 3, 3 });

		// Points x = 0 to 5 lie inside, and bits 0 to 5 give 0x3F. The left edge at -0.5 must not
		// drop point 0.
		assertEquals(0x3F, polygon.containsLatticePointRange(1)[0]);
	}
}
