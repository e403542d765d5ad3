/*
 * Maps the lossy image compression flag to its two-character codes, "00" and "01".
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum LossyImageCompression implements DicomEnum {

	NotLossyCompressed("00"),

	LossyCompressed("01");

	private final String dicomId;

	private LossyImageCompression(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * Exact match only, so "0", "1" or null return null.
	 */
	public static LossyImageCompression get(String id) {
		for (LossyImageCompression s : LossyImageCompression.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
