/*
 * Orders unsaved data elements first by the declaration order of their type, then by visible name
 * using a locale collator, with null names sorted before any other name.
 */
package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.save.gui.UnsavedDataElement;

import java.text.Collator;
import java.util.Comparator;

import org.apache.commons.collections4.ComparatorUtils;

enum UnsavedDataComparator implements Comparator<UnsavedDataElement> {

	INSTANCE;

	private static final Comparator<String> COMPARATOR;

	static {
	    Collator collator = Collator.getInstance();
	    // Primary strength ignores case and accent differences, so "Key image" and "key image"
	    // compare as 0.
	    collator.setStrength(Collator.PRIMARY);
	    COMPARATOR	= ComparatorUtils.nullLowComparator(collator::compare);
	}

	
	@Override
	public int compare(UnsavedDataElement unsavedData1, UnsavedDataElement unsavedData2) {
		// sort primarily by type (key images < sessions < ...)
	    int result = unsavedData1.getType().compareTo(unsavedData2.getType());
	    // sort secondarily by visible name (key image 1 < key image 2)
	    if (result == 0)
	    	result = COMPARATOR.compare(unsavedData1.getVisibleName(), unsavedData2.getVisibleName());
	    return result;
	}
}
