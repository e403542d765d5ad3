package com.renvorio.pacs.listtext.lta.util;

import java.util.Comparator;

/**
 * Orders objects by their string representation (toString), ignoring case; null comes first.
 */
public class StringRepresentationComparator implements Comparator<Object> {

	/**
	 * The only instance, since the constructor is private.
	 */
	public static final StringRepresentationComparator INSTANCE = new StringRepresentationComparator();

	private StringRepresentationComparator() {
	}

	@Override
	public int compare(Object o1, Object o2) {
		// The same reference, or both null, is equal.
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		// For example, "a" comes before "B". "A" and "a" tie here, and the exact comparison then
		// puts "A" first.
		int result = String.CASE_INSENSITIVE_ORDER.compare(o1.toString(), o2.toString());
		// equal ignoring case: fall back to the exact order, so the order is total
		return result != 0 ? result : o1.toString().compareTo(o2.toString());
	}
}
