/*
 * Maps mask operation codes to enum constants; get scans the values in order and returns the
 * constant whose code equals the given string exactly, or null for unknown or null input.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum MaskOperation implements DicomEnum {

	None("NONE"),
	AverageSubtraction("AVG_SUB"),
	TimeIntervalDifferencing("TID"),
	ReverseTimeIntervalDifferencing("REV_TID");

	private final String id;

	MaskOperation(String id) {
		this.id = id;
	}

	@Override
	public String dicom() {
		return id;
	}

	public static MaskOperation get(String id) {
		for (MaskOperation maskOperation : values()) {
			if (maskOperation.dicom().equals(id)) {
				return maskOperation;
			}
		}
		return null;
	}
}
