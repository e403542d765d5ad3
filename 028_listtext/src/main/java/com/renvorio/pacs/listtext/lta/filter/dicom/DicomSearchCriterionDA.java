/*
 * Date criterion: input is a java.util.Date, formatted as a DICOM DA string by dcm4che's
 * DateUtils.formatDA with no time zone passed; any other input type throws ClassCastException.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import java.util.Date;

import org.dcm4che3.data.VR;
import org.dcm4che3.util.DateUtils;

public class DicomSearchCriterionDA extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionDA(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return Date.class;
    }

    @Override
    public String format(Object input) {
        return DateUtils.formatDA(null, (Date) input);
    }

}
