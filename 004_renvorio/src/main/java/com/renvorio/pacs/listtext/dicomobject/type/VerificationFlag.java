/*
 * Maps the two verification constants to DICOM code strings and back; get() returns null for
 * unmatched, lower-case or null input, since comparison is exact.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum VerificationFlag implements DicomEnum
{
	Verified("VERIFIED"),
	Unverified("UNVERIFIED");
	
	private VerificationFlag(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static VerificationFlag get(String value) {
		for (VerificationFlag vf : values()) {
			if (vf.dicom().equals(value))
				return vf;
		}
		return null;
	}
}
