package com.renvorio.pacs.math;

import javax.vecmath.Tuple2d;

/**
 * A 2x2 matrix for the in-plane transformations of an image (rotations by 90 degrees, flips,
 * arbitrary rotations). Elements are row major: m00 m01 in the first row, m10 m11 in the second.
 * Coordinates are screen like, x to the right and y downwards.
 */
public class Matrix2d {

	/** The identity; do not change. */
	public static final Matrix2d identity = new Matrix2d(1, 0, 0, 1);
	/** The identity; do not change. */
	public static final Matrix2d trafoUnity = identity;
	/** Rotates 90 degrees to the left (counterclockwise on screen). */
	public static final Matrix2d trafoRotL = new Matrix2d(0, 1, -1, 0);
	/** Rotates 90 degrees to the right (clockwise on screen). */
	public static final Matrix2d trafoRotR = new Matrix2d(0, -1, 1, 0);
	/** Flips horizontally: mirrors at the horizontal axis (y to -y). */
	public static final Matrix2d trafoFlipH = new Matrix2d(1, 0, 0, -1);
	/** Flips vertically: mirrors at the vertical axis (x to -x). */
	public static final Matrix2d trafoFlipV = new Matrix2d(-1, 0, 0, 1);

	/**
	 * The tolerance for isIdentity and the singularity test; equals compares exactly and does not
	 * use it.
	 */
	private static final double EPSILON = 1e-9;

	public double m00;
	public double m01;
	public double m10;
	public double m11;

	/**
	 * Creates the identity.
	 */
	public Matrix2d() {
		this(1, 0, 0, 1);
	}

	public Matrix2d(double m00, double m01, double m10, double m11) {
		set(m00, m01, m10, m11);
	}

	public Matrix2d(Matrix2d other) {
		set(other);
	}

	public final void set(double m00, double m01, double m10, double m11) {
		this.m00 = m00;
		this.m01 = m01;
		this.m10 = m10;
		this.m11 = m11;
	}

	public final void set(Matrix2d other) {
		set(other.m00, other.m01, other.m10, other.m11);
	}

	/**
	 * this = this * other
	 */
	public void mul(Matrix2d other) {
		mul(this, other);
	}

	/**
	 * this = a * b; a or b may be this matrix.
	 */
	public void mul(Matrix2d a, Matrix2d b) {
		// All four products are computed before set, which is why a or b may be this matrix.
		double n00 = a.m00 * b.m00 + a.m01 * b.m10;
		double n01 = a.m00 * b.m01 + a.m01 * b.m11;
		double n10 = a.m10 * b.m00 + a.m11 * b.m10;
		double n11 = a.m10 * b.m01 + a.m11 * b.m11;
		set(n00, n01, n10, n11);
	}

	public double determinant() {
		return m00 * m11 - m01 * m10;
	}

	/**
	 * Inverts this matrix in place.
	 * 
	 * @throws ArithmeticException if the matrix is singular
	 */
	public void invert() {
		invert(this);
	}

	/**
	 * Sets this matrix to the inverse of the given one, which may be this matrix.
	 * 
	 * @throws ArithmeticException if the matrix is singular
	 */
	public void invert(Matrix2d m) {
		// The inverse of [a b; c d] is [d -b; -c a] / det. For example, trafoRotL (det 1) inverts
		// to trafoRotR.
		double det = m.determinant();
		// A determinant below 1e-9 counts as singular even when it is not exactly zero.
		if (Math.abs(det) < EPSILON) {
			throw new ArithmeticException("Matrix2d is singular"); //$NON-NLS-1$
		}
		set(m.m11 / det, -m.m01 / det, -m.m10 / det, m.m00 / det);
	}

	public boolean isIdentity() {
		return Math.abs(m00 - 1) < EPSILON && Math.abs(m01) < EPSILON && Math.abs(m10) < EPSILON
				&& Math.abs(m11 - 1) < EPSILON;
	}

	/**
	 * Transforms the points (x, y) stored one after the other in the array, in place.
	 */
	public void transform(double[] points) {
		// With an odd length, the last value is left untouched.
		for (int i = 0; i + 1 < points.length; i += 2) {
			double x = points[i];
			double y = points[i + 1];
			points[i] = m00 * x + m01 * y;
			points[i + 1] = m10 * x + m11 * y;
		}
	}

	/**
	 * Transforms the point or vector in place.
	 */
	public void transform(Tuple2d t) {
		// x and y are copied first because t.x is overwritten before t.y is computed.
		double x = t.x;
		double y = t.y;
		t.x = m00 * x + m01 * y;
		t.y = m10 * x + m11 * y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Matrix2d)) {
			return false;
		}
		Matrix2d o = (Matrix2d) obj;
		// An exact comparison of all four elements, without EPSILON.
		return m00 == o.m00 && m01 == o.m01 && m10 == o.m10 && m11 == o.m11;
	}

	@Override
	public int hashCode() {
		// Combines the bit patterns of the four elements, then folds the long into an int.
		long bits = Double.doubleToLongBits(m00);
		bits = 31 * bits + Double.doubleToLongBits(m01);
		bits = 31 * bits + Double.doubleToLongBits(m10);
		bits = 31 * bits + Double.doubleToLongBits(m11);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "[" + m00 + ", " + m01 + "; " + m10 + ", " + m11 + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
