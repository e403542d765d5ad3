package com.renvorio.pacs.tools;

/**
 * Comparisons that accept <code>null</code>.
 */
public class CompareUtils {

	private CompareUtils() {
	}

	/**
	 * Two nulls are equal; null never equals a non-null object.
	 */
	public static boolean equals(Object o1, Object o2) {
		// Same reference, which includes both being null.
		if (o1 == o2) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}

	/**
	 * Compares like {@link Comparable#compareTo(Object)}; null sorts before any other value.
	 */
	public static <T extends Comparable<? super T>> int compareAdvanced(T o1, T o2) {
		// Same reference, including both null, compares as equal.
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		return o1.compareTo(o2);
	}

	/**
	 * The hash code of the object, 0 for null.
	 */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * The larger of both values; a null value is ignored, so null only when both are null.
	 */
	public static <T extends Comparable<? super T>> T max(T o1, T o2) {
		if (o1 == null) {
			return o2;
		}
		if (o2 == null) {
			return o1;
		}
		// On a tie o1 is returned.
		return o1.compareTo(o2) >= 0 ? o1 : o2;
	}
}
