/*
 * Provides shared, stateless comparators that order patients by name, then patient ID, then issuer
 * of patient ID, each compared in upper case under the default locale. The IPatientInfo comparator
 * unwraps each patient's attributes and hands them to the attributes comparator, so both orders
 * agree.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.Comparator;
import java.util.Locale;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientComparatorFactory {

    private PatientComparatorFactory() {
        //nothing to do
    }

    public static Comparator<Attributes> getPatientAttributesComparator() {
        return PatientAttributesComparator.INSTANCE;
    }

    public static Comparator<IPatientInfo> getPatientInfoComparator() {
        return PatientInfoComparator.INSTANCE;
    }

    private abstract static class AbstractPatientComparator<T> implements Comparator<T> {

        @Override
        public int compare(T patient1, T patient2) {
            // Nulls are settled here before compareInt runs: two nulls are equal and a null sorts
            // before any non-null value, so compareInt implementations never see null.
            if (patient1 == null && patient2 == null) {
                return 0;
            }
            if (patient1 == null) {
                return -1;
            }
            if (patient2 == null) {
                return 1;
            }
            return compareInt(patient1, patient2);
        }

        abstract int compareInt(T patient1, T patient2);

    }

    private static class PatientAttributesComparator extends AbstractPatientComparator<Attributes> {

        static final PatientAttributesComparator INSTANCE = new PatientAttributesComparator();

        @Override
        int compareInt(Attributes obj1, Attributes obj2) {
            int result;
            // Later keys only break ties: two names differing only in letter case compare equal,
            // and their patient IDs decide.
            result = compareByTag(obj1, obj2, Tag.PatientName);
            if (result ==0 ) {
                result = compareByTag(obj1, obj2, Tag.PatientID);
                if (result == 0) {
                    result = compareByTag(obj1, obj2, Tag.IssuerOfPatientID);
                }
            }
            return result;
        }

        private int compareByTag(Attributes obj1, Attributes obj2,
                int tag) {
            return CompareUtils.compareAdvanced(
                    toUpperCase(obj1.getString(tag)),
                    toUpperCase(obj2.getString(tag)));
        }

        private static String toUpperCase(String str) {
            if (null == str) {
                return null;
            }
            // Upper-casing makes the comparison ignore letter case; because it follows the default
            // locale, the order can differ between machines with different locales.
            return str.toUpperCase(Locale.getDefault());
        }

    }

    private static class PatientInfoComparator extends AbstractPatientComparator<IPatientInfo> {

        static final PatientInfoComparator INSTANCE = new PatientInfoComparator();

        @Override
        int compareInt(IPatientInfo pat1, IPatientInfo pat2) {
            Attributes obj1 = pat1.getAttributes();
            Attributes obj2 = pat2.getAttributes();
            // Going through compare rather than compareInt lets a patient with null attributes
            // sort first instead of failing.
            return PatientAttributesComparator.INSTANCE.compare(obj1, obj2);
        }

    }

}
