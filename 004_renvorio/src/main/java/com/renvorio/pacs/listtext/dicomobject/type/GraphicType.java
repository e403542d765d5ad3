/*
 * Pairs six graphic shape constants with their DICOM code strings; get() finds a constant by
 * scanning values().
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum GraphicType implements DicomEnum
{
	Point("POINT"),
	MultiPoint("MULTIPOINT"),
	PolyLine("POLYLINE"),
	Circle("CIRCLE"),
	Interpolated("INTERPOLATED"),
	Ellipse("ELLIPSE");
	
	private GraphicType(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static GraphicType get(String value) {
		for (GraphicType t : values()) {
			// Matching is exact and case-sensitive, so get("Circle") and get(null) both return
			// null.
			if (t.dicom().equals(value))
				return t;
		}
		return null;
	}
}
