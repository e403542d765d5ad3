/*
 * Criterion whose input is a Double, formatted with Double.toString; any other input type makes
 * format throw ClassCastException.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionFL extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionFL(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return Double.class;
    }

    @Override
    public String format(Object input) {
        return ((Double)input).toString();
    }

}
