/*
 * Holds an immutable pair of int bounds, ordered at construction so the lower never exceeds the
 * upper; equals and hashCode compare both bounds.
 */
package com.dordarex.base.data;

/**
 * A closed range of raw values; the bounds may be given in either order.
 */
public class Interval {

	private final int lowerBound;

	private final int upperBound;

	/**
	 * Bounds given in swapped order give the same object: new Interval(7, 3) and new Interval(3,
	 * 7) both hold [3, 7] and are equal.
	 */
	public Interval(int bound1, int bound2) {
		this.lowerBound = Math.min(bound1, bound2);
		this.upperBound = Math.max(bound1, bound2);
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public int getUpperBound() {
		return upperBound;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Interval)) {
			return false;
		}
		Interval other = (Interval) obj;
		return lowerBound == other.lowerBound && upperBound == other.upperBound;
	}

	@Override
	public int hashCode() {
		return 31 * lowerBound + upperBound;
	}

	@Override
	public String toString() {
		return "[" + lowerBound + ", " + upperBound + "]";
	}
}
