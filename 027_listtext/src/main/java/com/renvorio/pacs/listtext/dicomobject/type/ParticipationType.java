/*
 * Maps participation kinds to their codes. Equipment uses "SOURCE", so lookup goes by code, not by
 * constant name.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ParticipationType implements DicomEnum {

	Equipment("SOURCE"),

	DataEnterer("ENT"),

	Attestor("ATTEST");

	private final String dicomId;

	private ParticipationType(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact match; unknown text or null gives null.
	 */
	public static ParticipationType get(String id) {
		for (ParticipationType s : ParticipationType.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
