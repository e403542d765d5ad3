package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Shares strings with GraphicType but has no INTERPOLATED member.
 */
public enum TemporalRangeType implements DicomEnum
{
	Point("POINT"),
	MultiPoint("MULTIPOINT"),
	PolyLine("POLYLINE"),
	Circle("CIRCLE"),
	Ellipse("ELLIPSE");
	
	private TemporalRangeType(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	/**
	 * Exact match; "INTERPOLATED" and other unknown values return null.
	 */
	public static TemporalRangeType get(String value) {
		for (TemporalRangeType t : values()) {
			if (t.dicom().equals(value))
				return t;
		}
		return null;
	}
}
