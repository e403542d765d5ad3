/*
 * Pairs each temporal range constant with its DICOM code string; dicom() supplies the string and
 * get() recovers the constant by scanning values().
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * The Temporal Range Type (0040,A130) values.
 */
public enum TemporalRangeType implements DicomEnum
{
	Point("POINT"),
	MultiPoint("MULTIPOINT"),
	Segment("SEGMENT"),
	MultiSegment("MULTISEGMENT"),
	Begin("BEGIN"),
	End("END");
	
	private TemporalRangeType(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	/**
	 * Exact match; unknown values return null.
	 */
	public static TemporalRangeType get(String value) {
		for (TemporalRangeType t : values()) {
			// A null argument also returns null, since equals(null) is false.
			if (t.dicom().equals(value))
				return t;
		}
		return null;
	}
}
