/*
 * Integer criterion taking Long input that is valid only within the inclusive bounds fixed at
 * construction; with the US bounds 0 to 65535, 65535 passes and 65536 fails.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionLong extends AbstractDicomSearchCriterion {

    private long min;
    private long max;

    public DicomSearchCriterionLong(int tag, VR vr, String name, long min, long max) {
        super(tag, vr, name);
        this.min = min;
        this.max = max;
    }

    @Override
    public Class<?> getInputClass() {
        return Long.class;
    }

    @Override
    public boolean isValid(Object input) {
        // Unboxing a null input throws NullPointerException.
        long i = (Long)input;
        return i >= min && i <= max;
    }

    @Override
    public String format(Object input) {
        return input.toString();
    }

}
