/*
 * Criterion whose input is a Float, formatted with Float.toString; any other input type makes
 * format throw ClassCastException.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionFD extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionFD(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return Float.class;
    }

    @Override
    public String format(Object input) {
        return ((Float)input).toString();
    }

}
