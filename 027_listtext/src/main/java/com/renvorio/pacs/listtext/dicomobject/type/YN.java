/*
 * Converts between the Y and N codes, booleans and the two constants.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum YN implements DicomEnum {

	Yes("Y"),

	No("N");

	private final String dicomId;

	private YN(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact match, so lower-case "y" or null returns null. Callers that need a boolean must handle
	 * null before calling bool().
	 */
	public static YN get(String id) {
		for (YN s : YN.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

	public static YN get(boolean yes) {
		return yes ? Yes : No;
	}

	public boolean bool() {
		return this == Yes;
	}

}
