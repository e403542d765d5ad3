/*
 * Mutable axis-aligned 3D box that reports real and lattice corners and size, grows to cover
 * points or other boxes, and yields an enclosing box in a shifted, transformed frame.
 */
package com.renvorio.pacs.data.polygon;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

public interface IBoundingBox3D {
	Point3i getMinimumLatticePoint();
	Point3i getMaximumLatticePoint();

	Point3d getMinimum();
	Point3d getMaximum();

	Vector3d getExtent();

	void stretchToInclude(Point3d pt);
	void stretchToInclude(IBoundingBox3D other);
	IBoundingBox3D createTransformedBoundingBox(Point3d origin, Matrix3d transform);
}
