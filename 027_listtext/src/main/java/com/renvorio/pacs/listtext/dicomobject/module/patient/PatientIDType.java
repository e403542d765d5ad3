/*
 * Maps the three type-of-patient-ID values to their DICOM strings and back.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum PatientIDType implements DicomEnum {

	Text("TEXT"), RFID("RFID"), Barcode("BARCODE");

	private final String dicomId;

	private PatientIDType(String id) {
		this.dicomId = id;

	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Matches exactly and case-sensitively: "BARCODE" gives Barcode, while "barcode" or null gives
	 * null.
	 */
	public static PatientIDType get(String id) {
		for (PatientIDType e : values()) {
			if (e.dicom().equals(id))
				return e;
		}
		return null;
	}
}
