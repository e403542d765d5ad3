/*
 * Mutable axis-aligned 3D box that starts empty and widens to cover points or other boxes. Besides
 * corner and extent queries it can rebuild itself in another frame by transforming its eight
 * corners, and can drop one axis to give a BoundingBox2D.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IBoundingBox3D;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

class BoundingBox3D implements IBoundingBox3D {
	private final Point3d minimum;
	private final Point3d maximum;

	/**
	 * Infinite corners make an empty box that the first stretch replaces.
	 */
	public BoundingBox3D() {
		minimum = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		maximum = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	public BoundingBox3D(BoundingBox3D other) {
		minimum = new Point3d(other.minimum);
		maximum = new Point3d(other.maximum);
	}


	public Point3i getMinimumLatticePoint() {
		// Lattice corners round inward per axis: ceiling on the minimum, floor on the maximum.
		return new Point3i((int)Math.ceil(minimum.x), (int)Math.ceil(minimum.y), (int)Math.ceil(minimum.z));
	}


	public Point3i getMaximumLatticePoint() {
		return new Point3i((int)Math.floor(maximum.x), (int)Math.floor(maximum.y), (int)Math.floor(maximum.z));
	}


	public Point3d getMinimum() {
		return new Point3d(minimum);
	}


	public Point3d getMaximum() {
		return new Point3d(maximum);
	}


	public Vector3d getExtent() {
		// Components are negative infinity while the box is still empty.
		Vector3d result = new Vector3d(maximum);
		result.sub(minimum);
		return result;
	}


	public void stretchToInclude(Point3d pt) {
		stretchMinimumToInclude(pt);
		stretchMaximumToInclude(pt);
	}


	public void stretchToInclude(IBoundingBox3D other) {
		// Goes through the getters, so any IBoundingBox3D works; an empty other box changes
		// nothing.
		stretchMinimumToInclude(other.getMinimum());
		stretchMaximumToInclude(other.getMaximum());
	}

	private void stretchMinimumToInclude(Point3d pt) {
		if(pt.x < minimum.x) { minimum.x = pt.x; }
		if(pt.y < minimum.y) { minimum.y = pt.y; }
		if(pt.z < minimum.z) { minimum.z = pt.z; }
	}

	private void stretchMaximumToInclude(Point3d pt) {
		if(pt.x > maximum.x) { maximum.x = pt.x; }
		if(pt.y > maximum.y) { maximum.y = pt.y; }
		if(pt.z > maximum.z) { maximum.z = pt.z; }
	}


	public BoundingBox3D createTransformedBoundingBox(
		Point3d origin,
		Matrix3d transform)
	{
		BoundingBox3D result = new BoundingBox3D();

		// Each of the eight corners is shifted by origin, transformed and folded into the result;
		// a linear map keeps a box's extremes at its corners, so the result encloses the whole
		// transformed box. Example: box [0,1]^3, origin 0, a 90 degree turn about z gives x in
		// [-1,0], y in [0,1].
		for(double z : new double[] { minimum.z, maximum.z }) {
			for(double y : new double[] { minimum.y, maximum.y }) {
				for(double x : new double[] { minimum.x, maximum.x }) {
					Point3d pt = new Point3d(x, y, z);
					pt.sub(origin);
					transform.transform(pt);
					result.stretchToInclude(pt);
				}
			}
		}

		return result;
	}


	BoundingBox2D project(AxisOrientation projectedDirection) {
		// The named axis is removed and the other two keep their x, y, z order; for X the 2D box
		// spans y and z.
		BoundingBox2D result;

		switch(projectedDirection) {
			case X:
				result =
					new BoundingBox2D(
						minimum.y, minimum.z,
						maximum.y, maximum.z);
				break;

			case Y:
				result =
					new BoundingBox2D(
						minimum.x, minimum.z,
						maximum.x, maximum.z);
				break;

			case Z:
				result =
					new BoundingBox2D(
						minimum.x, minimum.y,
						maximum.x, maximum.y);
				break;

			default:
				result = null;
				break;
		}

		return result;
	}


	boolean contains(Point3d pt) {
		// Inclusive on all six faces.
		return !(
			pt.x < minimum.x ||
			pt.x > maximum.x ||
			pt.y < minimum.y ||
			pt.y > maximum.y ||
			pt.z < minimum.z ||
			pt.z > maximum.z);
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append(minimum);
		builder.append(',');
		builder.append(maximum);
		builder.append('}');
		return builder.toString();
	}
}
