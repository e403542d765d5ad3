package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Film Destination (2000,0040) of a film session.
 */
public enum FilmDestination implements DicomEnum {
    Magazine("MAGAZINE"), Processor("PROCESSOR");

    private final String dicomId;

    private FilmDestination(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static FilmDestination get(String id) {
        for (FilmDestination s : values()) {
            // Exact, case-sensitive match; a null id gives null.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
