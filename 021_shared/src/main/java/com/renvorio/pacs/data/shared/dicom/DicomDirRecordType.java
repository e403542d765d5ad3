/*
 * Maps DICOMDIR directory record type strings to enum constants, with Private as the catch-all.
 */
package com.renvorio.pacs.data.shared.dicom;

public enum DicomDirRecordType implements DicomEnum {

	Patient("PATIENT"), //$NON-NLS-1$
	Study("STUDY"), //$NON-NLS-1$
	Series("SERIES"), //$NON-NLS-1$
	Image("IMAGE"), //$NON-NLS-1$
	Overlay("OVERLAYS"), //$NON-NLS-1$
	Curve("CURVE"), //$NON-NLS-1$
	KeyObject("KEY OBJECT DOC"), //$NON-NLS-1$
	ModalityLUT("MODALITY LUT"), //$NON-NLS-1$
	VOILut("VOI LUT"), //$NON-NLS-1$
	StoredPrint("STORED PRINT"), //$NON-NLS-1$
	RTDose("RT DOSE"), //$NON-NLS-1$
	RTStructureSet("RT STRUCTURE SET"), //$NON-NLS-1$
	RTPlan("RT PLAN"), //$NON-NLS-1$
	RTTreatRecord("RT TREAT RECORD"), //$NON-NLS-1$
	Presentation("PRESENTATION"), //$NON-NLS-1$
	Waveform("WAVEFORM"), //$NON-NLS-1$
	SRDocument("SR DOCUMENT"), //$NON-NLS-1$
	RAWData("RAW DATA"), //$NON-NLS-1$
	EncapsulatedDocument("ENCAP DOC"), //$NON-NLS-1$
	Private("PRIVATE"); //$NON-NLS-1$

    private final String dicomId;
    
    private DicomDirRecordType(String id){
        dicomId = id;
    }
    
    /**
     * Returns the exact record type string that get matches against for this constant.
     */
    public String dicom() {
        return dicomId;
    }
    
    /**
     * Case-sensitive linear search over dicom(). Any string with no match, null included, yields
     * Private rather than null; for example get("OVERLAY") is Private, because the Overlay
     * constant uses "OVERLAYS".
     */
    public static DicomDirRecordType get(String id){
    	for (DicomDirRecordType s : DicomDirRecordType.values())
    		if (s.dicom().equals(id))
    			return s;
    	return Private;
    }
    
}
