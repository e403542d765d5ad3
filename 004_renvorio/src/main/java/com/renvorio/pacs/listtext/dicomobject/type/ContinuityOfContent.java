/*
 * Pairs each continuity constant with its DICOM code string, which dicom() returns and get() maps
 * back.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ContinuityOfContent implements DicomEnum
{
	Separate("SEPARATE"),
	Continuous("CONTINUOUS");
	
	private ContinuityOfContent(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static ContinuityOfContent get(String value) {
		for (ContinuityOfContent cc : values()) {
			// Matching is case-sensitive, so get("separate") returns null.
			if (cc.dicom().equals(value))
				return cc;
		}
		return null;
	}
}
