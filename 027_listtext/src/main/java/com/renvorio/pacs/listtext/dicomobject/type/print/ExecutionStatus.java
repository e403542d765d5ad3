package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Execution Status (2100,0020) of a print job.
 */
public enum ExecutionStatus implements DicomEnum {
    Pending("PENDING"), Printing("PRINTING"), Done("DONE"), Failure("FAILURE");

    private final String dicomId;

    private ExecutionStatus(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static ExecutionStatus get(String id) {
        for (ExecutionStatus s : values()) {
            // Exact, case-sensitive match; a null id gives null.
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
