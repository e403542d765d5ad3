package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Units for annotation coordinates; dicom() gives the coded string value.
 */
public enum AnnotationUnits implements DicomEnum {

	/**
	 * Units of measurement are in display units.
	 */
	Display("DISPLAY"),

	/**
	 * Units of measurement are in pixel units.
	 */
	Pixel("PIXEL");

	private final String dicomId;

	private AnnotationUnits(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact, case-sensitive match; an unknown value or null gives null.
	 */
	public static AnnotationUnits get(String id) {
		for (AnnotationUnits s : AnnotationUnits.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
