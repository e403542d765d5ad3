package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Border Density and Empty Image Density (2010,0100 and 2010,0110) given by name; a density in hundredths of OD has no value here.
 */
public enum Density implements DicomEnum {
    BLACK("BLACK"), WHITE("WHITE");

    private final String dicomId;

    private Density(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static Density get(String id) {
        for (Density s : values()) {
            // Exact match only; "black" or a numeric density give null.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
