/*
 * Maps observer kinds, person or device, to the codes "PSN" and "DEV".
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ObserverType implements DicomEnum {

	Person("PSN"),

	Device("DEV");

	private final String dicomId;

	private ObserverType(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact, case-sensitive match; null or any other text returns null.
	 */
	public static ObserverType get(String id) {
		for (ObserverType s : ObserverType.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
