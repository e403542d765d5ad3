package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Include non-DICOM Objects
 * 
 */
public enum IncludeNonDICOMObject implements DicomEnum {

	/**
	 * Do not include non-DICOM objects on the media.
	 */
	None("NO"),

	/**
	 * Include non-DICOM objects on the media intended for interpretation by the referring physician.
	 */
	Physician("FOR_PHYSICIAN"),

	/**
	 * Include non-DICOM objects on the media intended for the patient.
	 */
	Patient("FOR_PATIENT"),

	/**
	 * Include non-DICOM objects on the media intended for teaching use.
	 */
	Teaching("FOR_TEACHING"),

	/**
	 * Include non-DICOM objects on the media intended for research use.
	 */
	Research("FOR_RESEARCH");

	private final String dicomId;
	
	private IncludeNonDICOMObject(String id) {
		this.dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Exact, case-sensitive match on the DICOM string. Returns null when nothing matches.
	 */
	public static IncludeNonDICOMObject get(String s) {
		for (IncludeNonDICOMObject d : IncludeNonDICOMObject.values()) {
			if (d.dicom().equals(s)) {
				return d;
			}
		}
		return null;
	}
}
