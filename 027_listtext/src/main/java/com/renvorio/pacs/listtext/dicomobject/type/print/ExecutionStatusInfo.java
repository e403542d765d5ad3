/*
 * Maps printer and print-job status terms to constants and back. get scans the constants and
 * returns the one whose text matches exactly, or null.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Execution Status Info (2100,0030) of a print job, also used as Printer Status Info (2110,0020); the defined terms of DICOM PS3.3 C.13.9.1.
 */
public enum ExecutionStatusInfo implements DicomEnum {
    /**
     * Each id is the exact text used in the attribute, spaces included, and none is longer than
     * the 16 characters a DICOM code string allows, so some ids are abbreviated.
     */
    Normal("NORMAL"), BadReceiveMagazine("BAD RECEIVE MGZ"), BadSupplyMagazine("BAD SUPPLY MGZ"), Calibrating("CALIBRATING"), CalibrationError("CALIBRATION ERR"), ChemistryError("CHEM ERROR"), ChemistryLow("CHEM LOW"), CoverOpen("COVER OPEN"), ElectricalDown("ELEC DOWN"), ElectricalSoftwareError("ELEC SW ERROR"), ElectricalConfigurationError("ELEC CONFIG ERR"), EmptyFilm("EMPTY 8X10"), FilmJam("FILM JAM"), FilmTransportError("FILM TRANSP ERR"), FinisherEmpty("FINISHER EMPTY"), FinisherError("FINISHER ERROR"), FinisherLow("FINISHER LOW"), InvalidPageDescription("INVALID PAGE DES"), NoSupplyMagazine("NO SUPPLY MGZ"), NoReceiveMagazine("NO RECEIVE MGZ"), PrinterDown("PRINTER DOWN"), PrinterInitializing("PRINTER INIT"), PrinterOffline("PRINTER OFFLINE"), Queued("QUEUED"), ReceiverFull("RECEIVER FULL"), ReqMedNotAvailable("REQ MED NOT AVAI"), ReqMedNotInstalled("REQ MED NOT INST"), SupplyEmpty("SUPPLY EMPTY"), SupplyLow("SUPPLY LOW"), WarmingUp("WARMING UP"), Unknown("UNKNOWN");

    /**
     * Fixed per constant and returned by dicom() for writing.
     */
    private final String dicomId;

    private ExecutionStatusInfo(String id) {
        this.dicomId = id;
    }

    public String dicom() {
        return dicomId;
    }

    /**
     * Returns null when no value has exactly this DICOM id.
     */
    public static ExecutionStatusInfo get(String id) {
        // The match is exact and case-sensitive, so "normal" or "NORMAL " gives null. A null id
        // also gives null, because equals(null) is false.
        for (ExecutionStatusInfo s : values()) {
            if (s.dicom().equals(id)) return s;
        }
        return null;
    }

}
