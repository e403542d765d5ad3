package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Comparator;

/**
 * Orders objects by their text ignoring case; null comes first.
 */
public class CaseInsensitiveComparator implements Comparator<Object> {

	public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

	@Override
	public int compare(Object o1, Object o2) {
		// Also covers both being null, so null equals null.
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		// Only the text is compared: different objects with the same text compare as equal.
		return o1.toString().compareToIgnoreCase(o2.toString());
	}
}
