package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Decimate/Crop Result (2020,00A2) of a printer configuration: how the printer fits an image that does not match the image box.
 */
public enum DecimateCropResult implements DicomEnum {
    /**
     * FailIfReqDCNotSupp uses "FAIL", the same id as DecimateCropBehavior.Fail; DecimatedCropped
     * uses "DECIMCROP".
     */
    Decimated("DECIMATED"), Cropped("CROPPED"), DecimatedCropped("DECIMCROP"), FailIfReqDCNotSupp("FAIL");

    private final String dicomId;

    private DecimateCropResult(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static DecimateCropResult get(String id) {
        for (DecimateCropResult s : values()) {
            // Exact, case-sensitive match; a null id gives null.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
