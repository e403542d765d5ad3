/*
 * Orders entries by name using a default-locale collator at secondary strength, so case
 * differences are ignored but accent differences count; null names sort before all others.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import java.text.Collator;
import java.util.Comparator;

class DemographicsConfigListEntryComparator implements Comparator<DemographicsConfigListEntry> {
	private final Collator collator = Collator.getInstance();

	public DemographicsConfigListEntryComparator() {
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(DemographicsConfigListEntry o1, DemographicsConfigListEntry o2) {
		String name1 = o1.getName();
		String name2 = o2.getName();

		if (name1 == null) {
			if (name2 == null) {
				return 0;
			} else {
				return -1;
			}
		}
		if (name2 == null) {
			return 1;
		}
		return collator.compare(name1, name2);
	}
}
