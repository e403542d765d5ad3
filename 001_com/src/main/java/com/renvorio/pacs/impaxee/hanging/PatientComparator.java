/*
 * Orders patient records by name for sorting: a record without a name sorts before any named one,
 * then family names are compared and, only on a tie, given names, using the default locale's
 * collation.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IPatientData;

import java.text.Collator;
import java.util.Comparator;

import org.dcm4che3.data.PersonName;

public enum PatientComparator implements Comparator<IPatientData> {

    INSTANCE;

    @Override
    public int compare(IPatientData o1, IPatientData o2) {

        PersonName name1 = o1.getPatientName();
        PersonName name2 = o2.getPatientName();

        if (name1 == null) {
            if (name2 == null) {
                return 0;
            }
            return -1;
        }
        if (name2 == null) {
            return 1;
        }

        return compareNames(name1, name2);

    }

    private int compareNames(PersonName name1, PersonName name2) {
        Collator collator = Collator.getInstance();
        // Secondary strength ignores case but not accents, so "smith" equals "Smith" while
        // "Müller" and "Muller" still differ.
        collator.setStrength(Collator.SECONDARY);
        int compRes = compareNames(collator, 
        		name1.get(PersonName.Component.FamilyName), 
        		name2.get(PersonName.Component.FamilyName));
        if (compRes != 0) {
            return compRes;
        }
        return compareNames(collator, 
        		name1.get(PersonName.Component.GivenName), 
        		name2.get(PersonName.Component.GivenName));
	}

	/**
	 * A missing name component sorts before a present one, and two missing components are equal.
	 */
	private int compareNames(Collator collator, String name1, String name2) {
		if (name1 == null) {
            if (name2 == null) {
                return 0;
            }
            return -1;
        }
        if (name2 == null) {
            return 1;
        }
        return collator.compare(name1, name2);
	}

}
