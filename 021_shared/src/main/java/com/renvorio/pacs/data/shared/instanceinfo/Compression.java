/*
 * Maps DICOM compression identifiers, each equal to its constant's name, to constants; get returns
 * null for an unknown or null identifier.
 */
package com.renvorio.pacs.data.shared.instanceinfo;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum Compression implements DicomEnum {
    UNDEFINED("UNDEFINED"),
    LOSSLESS("LOSSLESS"),
    LOSSY("LOSSY");

    private final String dicomId;

    private Compression(String id) {
        dicomId = id;
    }

    /**
     * @see com.renvorio.pacs.data.shared.dicom.DicomEnum#dicom()
     */
    public String dicom() {
        return dicomId;
    }

    public static Compression get(String id) {
        for (Compression s : values()) {
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }
}
