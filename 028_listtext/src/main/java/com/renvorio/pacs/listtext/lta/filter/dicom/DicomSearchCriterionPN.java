/*
 * Person-name criterion taking two strings, family and given name, with localized labels; format
 * joins them with '^', so {"A", "B"} becomes "A^B".
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.pacs.listtext.integration.Messages;

import org.dcm4che3.data.VR;

public class DicomSearchCriterionPN extends AbstractDicomSearchCriterion {

    public DicomSearchCriterionPN(int tag, VR vr, String name) {
        super(tag, vr, name);
    }

    @Override
    public Class<?> getInputClass() {
        return String[].class;
    }

    @Override
    public String[] inputLabel() {
        return new String[] { Messages.getString("DicomSearchCriterionPN.FamilyName"), Messages.getString("DicomSearchCriterionPN.GivenName") };
    }

    @Override
    public String format(Object input) {
        // An array with fewer than two elements throws ArrayIndexOutOfBoundsException; a null
        // element prints as "null".
        String[] s = (String[]) input;
        return s[0] + '^' + s[1];
    }

}
