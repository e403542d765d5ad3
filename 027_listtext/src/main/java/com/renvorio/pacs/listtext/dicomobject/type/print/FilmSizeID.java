/*
 * Models named film sizes as a DICOM identifier plus a width and height kept in millimetres. The
 * twelve constants register themselves in a shared static list as they are built, and get looks an
 * identifier up in that list. Instances made through the public constructor are never registered,
 * so get cannot return them. Equality and hashing use only the identifier.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.util.List;
import java.util.Vector;

public class FilmSizeID implements DicomEnum {

	/**
	 * Has no initializer and is filled by the private constructor, so it must be created there on
	 * first use while the constants are being built during static initialization.
	 */
	private static List<FilmSizeID> values;

	public static final FilmSizeID _8in_10in = new FilmSizeID("8INX10IN", 8,
			10, true, true);
	public static final FilmSizeID _8p5in_10in = new FilmSizeID("8_5INX11IN",
			8.5, 11, true, true);
	public static final FilmSizeID _10in_12in = new FilmSizeID("10INX12IN", 10,
			12, true, true);
	public static final FilmSizeID _10in_14in = new FilmSizeID("10INX14IN", 10,
			14, true, true);
	public static final FilmSizeID _11in_14in = new FilmSizeID("11INX14IN", 11,
			14, true, true);
	public static final FilmSizeID _11in_17in = new FilmSizeID("11INX17IN", 11,
			17, true, true);
	public static final FilmSizeID _14in_14in = new FilmSizeID("14INX14IN", 14,
			14, true, true);
	public static final FilmSizeID _14in_17in = new FilmSizeID("14INX17IN", 14,
			17, true, true);

	public static final FilmSizeID _24cm_24cm = new FilmSizeID("24CMX24CM",
			240, 240, false, true);
	public static final FilmSizeID _24cm_30cm = new FilmSizeID("24CMX30CM",
			240, 300, false, true);

	public static final FilmSizeID A4 = new FilmSizeID("A4", 210, 297, false,
			true);
	public static final FilmSizeID A3 = new FilmSizeID("A3", 297, 420, false,
			true);

	private final String dicomId;
	private final double width;
	private final double height;

	public FilmSizeID(String id, double width, double height, boolean inch) {
		this(id, width, height, inch, false);
	}

	private FilmSizeID(String id, double width, double height, boolean inch,
			boolean addToValues) {
		this.dicomId = id;
		// Inch sizes are scaled by 25.4 to millimetres, e.g. 8 becomes 203.2, while metric sizes
		// are passed already in millimetres, as 240 for 24 cm.
		this.width = inch ? width * 25.4 : width;
		this.height = inch ? height * 25.4 : height;

		if (values == null)
			values = new Vector<FilmSizeID>();

		if (addToValues)
			values.add(this);
	}

	public String dicom() {
		return dicomId;
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Exact, case-sensitive match on the identifier over registered sizes only; returns null when
	 * nothing matches.
	 */
	public static FilmSizeID get(String id) {
		for (FilmSizeID s : values) {
			if (s.dicom().equals(id))
				return s;
		}
		return null;
	}

	public boolean equals(Object o) {
		if (!(o instanceof FilmSizeID))
			return false;

		FilmSizeID fs = (FilmSizeID) o;
		return dicomId.equals(fs.dicomId);
	}

	public int hashCode() {
		return dicomId == null ? 0 : dicomId.hashCode();
	}

}
