/*
 * Pairs the two print resolution levels with their DICOM strings and looks them up again by
 * string.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ResolutionID implements DicomEnum {
    Standard("STANDARD"), High("HIGH");

    private final String dicomId;

    private ResolutionID(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Case-sensitive, so "high" returns null and only "HIGH" returns High.
     */
    public static ResolutionID get(String id) {
        for (ResolutionID s : values()) {
            if (s.dicom().equals(id))
                return s;
        }
        return null;
    }

}
