/*
 * Pairs the two mask selection modes with their DICOM codes; get compares case-sensitively against
 * each code and returns null when nothing matches, including for null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum MaskSelectionMode implements DicomEnum {

	System("SYSTEM"),
	User("USER");

	private final String id;

	MaskSelectionMode(String id) {
		this.id = id;
	}

	@Override
	public String dicom() {
		return id;
	}

	public static MaskSelectionMode get(String id) {
		for (MaskSelectionMode maskSelectionMode : values()) {
			if (maskSelectionMode.dicom().equals(id)) {
				return maskSelectionMode;
			}
		}
		return null;
	}
}
