/*
 * Lists sub-type identifiers, each with a part count, and maps strings back to constants with a
 * lenient lookup.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.util.Locale;

public enum DordarexSubType implements DicomEnum {

	Marker("MARKER"),

	MarkerLeft("MARKER_LEFT"),

	MarkerRight("MARKER_RIGHT"),

	Length("LENGTH"),

	NormalDistance("NORMAL_DISTANCE", 2),

	BidimensionalLength("BIDIMENSIONAL_LENGTH", 2),

	HorizontalDistance("HORIZONTAL_DISTANCE", 3),

	Centerline("CENTERLINE", 5),

	DoubleCenterline("DOUBLE_CENTERLINE", 10),

	Arrow("ARROW"),

	Angle("ANGLE", 2),

	CobbAngle("COBB", 3),

	Ratio("RATIO", 2),

	Rectangle("RECTANGLE"),
	
	MagneticContour("MAGNETIC_CONTOUR");

	private final String dicomId;
	private final int partCount;

	/**
	 * Constants declared with only an identifier get a part count of 1.
	 */
	private DordarexSubType(String id) {
		this(id, 1);
	}

	private DordarexSubType(String id, int partCount) {
		dicomId = id;
		this.partCount = partCount;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	public int getPartCount() {
		return partCount;
	}

	/**
	 * Null gives null. Otherwise the input is upper-cased with the English locale and trimmed
	 * before an exact match, so " cobb " returns CobbAngle. Unknown text gives null.
	 */
	public static DordarexSubType get(String id) {
		if (id == null)
			return null;
		id = id.toUpperCase(Locale.ENGLISH).trim();
		for (DordarexSubType s : DordarexSubType.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
