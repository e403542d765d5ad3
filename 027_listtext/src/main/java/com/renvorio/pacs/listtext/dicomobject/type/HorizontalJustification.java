/*
 * Maps horizontal justification values to their string codes.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum HorizontalJustification implements DicomEnum {

	Left("LEFT"),

	Center("CENTER"),

	Right("RIGHT");

	private final String dicomId;

	private HorizontalJustification(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact, case-sensitive match, so "left" or null returns null.
	 */
	public static HorizontalJustification get(String id) {
		for (HorizontalJustification s : HorizontalJustification.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
