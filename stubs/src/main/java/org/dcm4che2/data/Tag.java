/*
 * The project's replacement of org.dcm4che2.data.Tag, written from the program's callers (001's
 * DisplaySetSelectionPanel, the only user). Tag numbers of the DICOM standard (PS3.6).
 */
package org.dcm4che2.data;

/**
 * Holds only these two constants; dcm4che2's Tag defines a constant for every standard tag.
 */
public class Tag {

    /** (0008,1030) Study Description. */
    public static final int StudyDescription = 0x00081030;

    /** (0008,103E) Series Description. */
    public static final int SeriesDescription = 0x0008103E;
}
