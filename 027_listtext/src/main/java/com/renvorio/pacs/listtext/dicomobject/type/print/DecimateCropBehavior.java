package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Requested Decimate/Crop Behavior (2020,0040) of an image box.
 */
public enum DecimateCropBehavior implements DicomEnum {
    Decimate("DECIMATE"), Crop("CROP"), Fail("FAIL");

    private final String dicomId;

    private DecimateCropBehavior(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static DecimateCropBehavior get(String id) {
        for (DecimateCropBehavior s : values()) {
            // Case-sensitive and without trimming: "crop" or "CROP " give null, and so does a null
            // id.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
