package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Film Orientation (2010,0040) of a film box.
 */
public enum FilmOrientation implements DicomEnum {
    Portrait("PORTRAIT"), Landscape("LANDSCAPE");

    private final String dicomId;

    private FilmOrientation(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static FilmOrientation get(String id) {
        for (FilmOrientation s : values()) {
            // Exact, case-sensitive match; a null id gives null.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
