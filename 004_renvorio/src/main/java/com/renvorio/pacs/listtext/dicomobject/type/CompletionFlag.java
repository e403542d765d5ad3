/*
 * Maps each completion flag constant to its DICOM code string and back; get() scans values() and
 * returns null for unmatched, differently cased or null input.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum CompletionFlag implements DicomEnum
{
	Complete("COMPLETE"),
	Partial("PARTIAL");
	
	private CompletionFlag(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static CompletionFlag get(String value) {
		for (CompletionFlag cf : values()) {
			if (cf.dicom().equals(value))
				return cf;
		}
		return null;
	}
}
