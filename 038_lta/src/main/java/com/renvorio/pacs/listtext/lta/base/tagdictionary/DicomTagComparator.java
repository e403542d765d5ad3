/*
 * Orders DicomTags by ascending tag number through one shared instance; tags with equal numbers
 * compare as 0, whatever their names.
 */
package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import java.util.Comparator;

public class DicomTagComparator implements Comparator<DicomTag> {

	private static DicomTagComparator instance = new DicomTagComparator();

	@Override
	public int compare(DicomTag o1, DicomTag o2) {
		// getNumber boxes the int field, so each comparison unboxes it again.
		if (o1.getNumber() < o2.getNumber()) {
			return -1;
		}
		if (o1.getNumber() > o2.getNumber()) {
			return 1;
		}
		return 0;
	}

	private DicomTagComparator() { /* declare as private to enforce singleton use */
	}

	public static DicomTagComparator getInstance() {
		return instance;
	}
}
