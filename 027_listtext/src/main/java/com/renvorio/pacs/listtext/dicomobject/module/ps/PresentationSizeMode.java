/*
 * Lists presentation size modes, each with its code and a readable description. get finds a mode
 * by exact, case-sensitive code match, and returns null for an unknown or null code.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum PresentationSizeMode implements DicomEnum {
	ScaleToFit("SCALE TO FIT", "Scale to Fit"),
	TrueSize("TRUE SIZE", "True Size"),
	Magnify("MAGNIFY", "Magnify");

	private final String dicomId;
	private final String description;

	PresentationSizeMode(String id, String description) {
		dicomId = id;
		this.description = description;
	}

	public String dicom() {
		return dicomId;
	}

	public static PresentationSizeMode get(String id) {
		for (PresentationSizeMode s : PresentationSizeMode.values()) {
			if (s.dicom().equals(id))
				return s;
		}
		return null;
	}

	/**
	 * This is the readable label, such as "True Size" for TRUE SIZE. It is separate from the code
	 * that dicom() returns.
	 */
	public String getDescription() {
		return description;
	}
	
}
