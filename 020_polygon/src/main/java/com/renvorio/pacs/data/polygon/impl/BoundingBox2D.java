/*
 * Mutable axis-aligned 2D box that starts empty, grows as points or other boxes are folded in, and
 * rounds its corners inward to the integer lattice.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IBoundingBox2D;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;

class BoundingBox2D implements IBoundingBox2D {
	private final Point2d minimum;
	private final Point2d maximum;

	BoundingBox2D() {
		// Infinite minimum and negative-infinite maximum form an empty box: the first stretch sets
		// both corners, and contains is false everywhere.
		this(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	BoundingBox2D(
		double minimumX, double minimumY,
		double maximumX, double maximumY)
	{
		minimum = new Point2d(minimumX, minimumY);
		maximum = new Point2d(maximumX, maximumY);
	}


	public Point2i getMinimumLatticePoint() {
		// Ceiling gives the first integer not below the minimum, e.g. 1.2 gives 2; on an empty box
		// the int cast of infinity saturates to Integer.MAX_VALUE.
		return new Point2i((int)Math.ceil(minimum.x), (int)Math.ceil(minimum.y));
	}


	public Point2i getMaximumLatticePoint() {
		// Floor gives the last integer not above the maximum, e.g. 4.8 gives 4, so lattice x runs
		// 2..4 for a box from 1.2 to 4.8.
		return new Point2i((int)Math.floor(maximum.x), (int)Math.floor(maximum.y));
	}


	public Point2d getMinimum() {
		// Returns a copy so callers cannot move the stored corner.
		return new Point2d(minimum);
	}


	public Point2d getMaximum() {
		return new Point2d(maximum);
	}

	public void stretchToInclude(double x, double y) {
		stretchMinimumToInclude(x, y);
		stretchMaximumToInclude(x, y);
	}

	/**
	 * An empty other box leaves this one unchanged, since its infinite corners never win a
	 * comparison.
	 */
	public void stretchToInclude(BoundingBox2D other) {
		stretchMinimumToInclude(other.minimum.x, other.minimum.y);
		stretchMaximumToInclude(other.maximum.x, other.maximum.y);
	}

	private void stretchMinimumToInclude(double x, double y) {
		if(x < minimum.x) {
			minimum.x = x;
		}
		if(y < minimum.y) {
			minimum.y = y;
		}
	}

	private void stretchMaximumToInclude(double x, double y) {
		if(x > maximum.x) {
			maximum.x = x;
		}
		if(y > maximum.y) {
			maximum.y = y;
		}
	}


	public boolean contains(double x, double y) {
		// Bounds are inclusive, so points on the border count as inside.
		return
			!(
				x < minimum.x ||
				y < minimum.y ||
				x > maximum.x ||
				y > maximum.y);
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
