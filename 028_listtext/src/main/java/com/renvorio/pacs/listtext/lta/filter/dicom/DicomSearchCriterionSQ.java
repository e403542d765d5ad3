/*
 * Criterion that declares String input but keeps the base defaults, so format and inputLabel
 * return null.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionSQ extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionSQ(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return String.class;
    }

}
