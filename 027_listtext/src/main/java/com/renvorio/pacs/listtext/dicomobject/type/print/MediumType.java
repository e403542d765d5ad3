/*
 * Maps DICOM medium type strings, some of which contain spaces, to enum constants and back through
 * dicom and get.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum MediumType implements DicomEnum {
    StoredPrint("STOREDPRINT"),
    Paper("PAPER"), ClearFilm("CLEAR FILM"), BlueFilm("BLUE FILM"), MammoClearFilm(
            "MAMMO CLEAR FILM"), MammoBlueFilm("MAMMO BLUE FILM");

    private final String dicomId;

    private MediumType(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }
    
    /**
     * Linear search with exact, case-sensitive matching, so "clear film" or "CLEAR_FILM" return
     * null.
     */
    public static MediumType get(String id){
        for (MediumType s: values()){
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
