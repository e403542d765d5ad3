/*
 * Maps query levels to a DICOM keyword and a numeric depth, from Default at -1 through Patient 0
 * to Image 3, and converts a keyword, a depth or a Level back to a constant.
 */
package com.renvorio.pacs.data.shared.filter;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.data.shared.dicom.Level;

/**
 * <code>LEVEL</code>
 */

public enum FilterLevel implements DicomEnum {
	Default("DEFAULT", -1),
	Patient("PATIENT", 0),
	Study("STUDY", 1),
	Series("SERIES", 2),
	Image("IMAGE", 3);

	private final String dicomId;

	private final int level;

	private FilterLevel(String id, int aLevel) {
		this.dicomId = id;
		this.level = aLevel;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	public int getIntLevel() {
		return level;
	}

	/**
	 * Case-sensitive match on the keyword, so "SERIES" gives Series but "series" or an unknown id
	 * gives null.
	 */
	public static FilterLevel get(String id) {
		for (FilterLevel s : values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

	public static FilterLevel get(int id) {
		for (FilterLevel l : values())
			if (l.getIntLevel() == id)
				return l;
		return null;
	}

	/**
	 * Level.Object maps to Image; Default has no Level counterpart, so null or any other Level
	 * returns null.
	 */
	public static FilterLevel get(Level level) {
		if (Level.Patient.equals(level))
			return Patient;
		if (Level.Study.equals(level))
			return Study;
		if (Level.Series.equals(level))
			return Series;
		if (Level.Object.equals(level))
			return Image;
		return null;
	}
}
