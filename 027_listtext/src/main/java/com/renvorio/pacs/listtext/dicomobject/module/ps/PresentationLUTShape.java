/*
 * Maps presentation LUT shape codes to constants. dicom() gives the code, and get finds a constant
 * by exact, case-sensitive match, returning null for an unknown or null code.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum PresentationLUTShape implements DicomEnum {
	LinearOpticalDensity("LIN OD"),
	Identity("IDENTITY"),
	Inverse("INVERSE"),
	Color("COLOR");
	private final String dicomId;

	PresentationLUTShape(String id) {
		dicomId = id;
	}

	public String dicom() {
		return dicomId;
	}

	public static PresentationLUTShape get(String id) {
		for (PresentationLUTShape s : PresentationLUTShape.values()) {
			if (s.dicom().equals(id))
				return s;
		}
		return null;
	}
}
