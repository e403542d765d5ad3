/*
 * 2D polygon offering a bounding box, point containment and per-row bit masks of covered lattice
 * points.
 */
package com.renvorio.pacs.data.polygon;

public interface IPolygon2D {
	IBoundingBox2D getBoundingBox();

	boolean contains(double x, double y);
	int[] containsLatticePointRange(int y);
}
