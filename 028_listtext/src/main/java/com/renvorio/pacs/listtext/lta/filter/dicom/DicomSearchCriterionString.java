/*
 * Free-text criterion whose input is declared as String and formatted unchanged through toString.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionString extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionString(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return String.class;
    }

    @Override
    public String format(Object input) {
        return input.toString();
    }

}
