package com.renvorio.pacs.tools;

/**
 * Compares floating point values with a tolerance.
 */
public class DoubleEquals {

	/** The tolerance used when none is given. */
	public static final double EPSILON = 1e-6;

	private DoubleEquals() {
	}

	public static boolean equals(double d1, double d2) {
		return equals(d1, d2, EPSILON);
	}

	/**
	 * True if the values differ by no more than the tolerance.
	 */
	public static boolean equals(double d1, double d2, double tolerance) {
		// Exact match is tested first so that equal infinities count as equal. Their difference
		// would be NaN, and NaN fails the tolerance test.
		if (d1 == d2) {
			return true;
		}
		return Math.abs(d1 - d2) <= tolerance;
	}
}
