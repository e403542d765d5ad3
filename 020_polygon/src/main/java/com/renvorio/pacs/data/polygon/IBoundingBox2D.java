/*
 * Axis-aligned 2D box exposing real corners, inner integer-lattice corners and a point containment
 * test.
 */
package com.renvorio.pacs.data.polygon;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;

public interface IBoundingBox2D {
	Point2i getMinimumLatticePoint();
	Point2i getMaximumLatticePoint();
	Point2d getMinimum();
	Point2d getMaximum();
	boolean contains(double x, double y);
}
