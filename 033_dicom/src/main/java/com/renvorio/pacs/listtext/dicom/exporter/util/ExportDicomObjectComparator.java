package com.renvorio.pacs.listtext.dicom.exporter.util;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.Comparator;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * This class is used to compare DICOM datesets or data-structures {@link IDataInfo} or
 * {@link IObjectInfo} by basically the Patient, then Study and then Series.
 * <pre>
 * Order:
 *   Patient's Name (0010,0010)
 *   Patient ID (0010,0020)
 *   Issuer of Patient ID (0010,0021)
 *   Study DateTime (0008,0020), (0008,0030)
 *   Study Instance UID (0020,000D)
 *   Series DateTime (0008,0021), (0008,0031), Series Number (0020,0011)
 *   Series Instance UID (0020,000E)
 *   Instance Number (0020,0013)
 * </pre>
 */
public class ExportDicomObjectComparator {

    /**
     * @return instance of {@link Comparator} used to compare {@link Attributes}.
     */
    public static Comparator<Attributes> getAttributesComparator() {
        // Each call returns a new comparator; the comparator keeps no state, so one instance can
        // be shared for many sorts.
        return new AttributeComparator();
    }

    /**
     * @return instance of {@link Comparator} used to compare {@link IDataInfo} containing {@link Attributes}.
     */
    public static Comparator<IObjectInfo> getObjectInfoComparator() {
        return new DataInfoComparator<IObjectInfo>();
    }

    /**
     * Compares only the attributes held by each data info, so the order is exactly that of the
     * attribute comparator.
     */
    private static class DataInfoComparator<T extends IDataInfo> implements Comparator<T> {

        private Comparator<Attributes> innerComparator = new AttributeComparator();

        @Override
        public int compare(T dataInfo1, T dataInfo2) {
            // A null data info throws here, because this line sits outside the attribute
            // comparator's catch block.
            return innerComparator.compare(dataInfo1.getAttributes(), dataInfo2.getAttributes());
        }
    }

    /**
     * A dataset lacking a key sorts before one that carries it, and a key lacking on both sides is
     * skipped, so the ordering stays consistent when sorting mixed complete and partial datasets.
     */
    private static class AttributeComparator implements Comparator<Attributes> {

        @Override
        public int compare(Attributes obj1, Attributes obj2) {
            try {
                Attributes o1 = obj1;
                Attributes o2 = obj2;

                int diff = 0; // 0 == equal

                // Patient's name
                String o1PatientName = o1.getString(Tag.PatientName, null);
                String o2PatientName = o2.getString(Tag.PatientName, null);
                // Plain String.compareTo, so the order is by UTF-16 code unit and is case
                // sensitive: "Zeta" sorts before "alpha".
                if ((o1PatientName != null) || (o2PatientName != null)) {
                    diff = compareNullable(o1PatientName, o2PatientName);
                    if (diff != 0) {
                        return diff;
                    }
                }

                // Patient ID and Issuer of Patient ID must be checked as pair
                String o1PatientID = o1.getString(Tag.PatientID, null);
                String o2PatientID = o2.getString(Tag.PatientID, null);
                if ((o1PatientID != null) || (o2PatientID != null)) {
                    diff = compareNullable(o1PatientID, o2PatientID);
                    if (diff == 0) {
                        // same ID check for issuer
                        String o1IssuerOfPatientID = o1.getString(Tag.IssuerOfPatientID, null);
                        String o2IssuerOfPatientID = o2.getString(Tag.IssuerOfPatientID, null);
                        // The issuer is only consulted when both IDs are present and equal; a
                        // missing issuer sorts before a present one.
                        if ((o1IssuerOfPatientID != null) || (o2IssuerOfPatientID != null)) {
                            diff = compareNullable(o1IssuerOfPatientID, o2IssuerOfPatientID);
                        }
                    }
                }

                // A nonzero result from the ID or the issuer is returned here, once for both.
                if (diff != 0) {
                    return diff;
                }

                // Study DateTime <=> (StudyDate + StudyTime)
                Date o1StudyDate = DateTimeUtils.getStudyDateTime(o1);
                Date o2StudyDate = DateTimeUtils.getStudyDateTime(o2);
                if ((o1StudyDate != null) || (o2StudyDate != null)) {
                    diff = compareNullable(o1StudyDate, o2StudyDate);
                    if (diff != 0) {
                        return diff;
                    }
                }

                // check for different study instance UIDs
                String o1StudyInstanceUID = o1.getString(Tag.StudyInstanceUID, null);
                String o2StudyInstanceUID = o2.getString(Tag.StudyInstanceUID, null);
                // Reached when the study date/times are equal or both are missing, so studies
                // without a date are still separated by UID.
                if ((o1StudyInstanceUID != null) || (o2StudyInstanceUID != null)) {
                    diff = compareNullable(o1StudyInstanceUID, o2StudyInstanceUID);
                    if (diff != 0) {
                        return diff;
                    }
                }

                // Series DateTime <=> (SeriesDate  + SeriesTime)
                // if {Series Date/Time} are missing then check SeriesNumber
                Date o1SeriesDate = o1.getDate(Tag.SeriesDateAndTime);
                Date o2SeriesDate = o2.getDate(Tag.SeriesDateAndTime);
                String o1SeriesNumber = o1.getString(Tag.SeriesNumber, null);
                String o2SeriesNumber = o2.getString(Tag.SeriesNumber, null);
                // The series number is only a fallback when the series date/times are equal or
                // both missing. Numbers are compared as text:
                // "10" sorts before "9".
                diff = compareNullable(o1SeriesDate, o2SeriesDate);
                if (diff == 0) {
                    diff = compareNullable(o1SeriesNumber, o2SeriesNumber);
                }
                if (diff != 0) {
                    return diff;
                }

                // check for different series instance UIDs
                String o1SeriesInstanceUID = o1.getString(Tag.SeriesInstanceUID, null);
                String o2SeriesInstanceUID = o2.getString(Tag.SeriesInstanceUID, null);
                if ((o1SeriesInstanceUID != null) || (o2SeriesInstanceUID != null)) {
                    diff = compareNullable(o1SeriesInstanceUID, o2SeriesInstanceUID);
                    if (diff != 0) {
                        return diff;
                    }
                }

                // check for instance number
                diff = o1.getInt(Tag.InstanceNumber, 0) - o2.getInt(Tag.InstanceNumber, 0);

                return diff;
            } catch (Exception e) {
                // Any failure, for example a null dataset, makes the pair compare as equal, so
                // such entries keep no defined position.
                return 0;
            }
        }

        private static <C extends Comparable<? super C>> int compareNullable(C a, C b) {
            if (a == null) {
                return (b == null) ? 0 : -1;
            }
            if (b == null) {
                return 1;
            }
            return a.compareTo(b);
        }

    }

}
