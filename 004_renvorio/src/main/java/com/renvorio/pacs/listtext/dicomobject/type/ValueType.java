/*
 * Pairs each value type constant with its DICOM code string and maps strings back via get().
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ValueType implements DicomEnum
{
	Text("TEXT"),
	Numeric("NUM"),
	Code("CODE"),
	DateTime("DATETIME"),
	Date("DATE"),
	Time("TIME"),
	UIDReference("UIDREF"),
	PersonName("PNAME"),
	Composite("COMPOSITE"),
	Image("IMAGE"),
	Waveform("WAVEFORM"),
	SpatialCoord("SCOORD"),
	TemporalCoord("TCOORD"),
	Container("CONTAINER");
	
	private ValueType(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static ValueType get(String value) {
		for (ValueType vt : values()) {
			// Matching uses the code string, not the constant name: get("NUM") yields Numeric,
			// while get("NUMERIC") yields null.
			if (vt.dicom().equals(value))
				return vt;
		}
		return null;
	}
}
