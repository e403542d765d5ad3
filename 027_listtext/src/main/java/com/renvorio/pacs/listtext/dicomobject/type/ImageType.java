/*
 * Maps image type strings to constants and builds string arrays from them, converting between
 * underscore names and space-separated codes.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.tools.Pattern;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public enum ImageType implements DicomEnum {

	// [0]
	ORIGINAL,

	// [1]
	PRIMARY,

	// [2]
	DERIVED,

	// [3]
	SECONDARY,

	LOCALIZER,

	PERFUSION,

	OTHER,

	ROI_ANALYSIS("ROI_ANALYSIS"),

	REFORMATION,

	SCOUT,

	REFORMATED,

	REFORMATTED,

	MPR,

	ADC,

	EADC,

	RECON_TOMO,

	RECON_GATED_TOMO,

	RECON_TOMO_GATED,

	TOMO,

	EXAM_PROTOCOL,

	STATIC,

	DYNAMIC,

	GATED,

	WHOLE_BODY,

	GATED_TOMO,

	SCM;

	private final String dicom;

	private ImageType() {
		this(null);
	}

	/**
	 * Without an explicit code, matches of Pattern.UNDERSCORE in the constant name become spaces.
	 * ROI_ANALYSIS passes its code explicitly, so it keeps the underscore.
	 */
	private ImageType(String dicom) {
		if (dicom == null)
			this.dicom = Pattern.UNDERSCORE.matcher(name()).replaceAll(" ");
		else
			this.dicom = dicom;
	}

	/**
	 * Upper-cases the input, turns Pattern.SPACE matches into underscores and calls valueOf, so
	 * "roi_analysis" resolves. The exception valueOf throws for an unknown name makes this return
	 * null.
	 */
	private static ImageType get(String id) {
		if (id == null)
			return null;
		try {
			return valueOf(Pattern.SPACE.matcher(id.toUpperCase(Locale.ENGLISH)).replaceAll("_"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String dicom() {
		return dicom;
	}

	/**
	 * Unknown or null entries are skipped and duplicates collapse. The EnumSet iterates in
	 * declaration order, not input order.
	 */
	public static Set<ImageType> get(String[] ids) {
		if (ids == null || ids.length == 0)
			return EnumSet.noneOf(ImageType.class);
		final Set<ImageType> l = EnumSet.noneOf(ImageType.class);
		for (final String el : ids) {
			ImageType type = get(el);
			if (type != null)
				l.add(type);
		}
		return l;
	}

	/**
	 * Returns always an array with the values "DERIVED" and "SECONDARY" at
	 * index 0 and 1, followed by the given types.
	 */
	public static String[] getDerivedSecondary(ImageType... types) {
		String[] dicom = new String[types.length + 2];
		dicom[0] = DERIVED.dicom();
		dicom[1] = SECONDARY.dicom();
		for (int i = 0; i < types.length; i++)
			dicom[i + 2] = types[i].dicom();
		return dicom;
	}

	/**
	 * Keeps the list's order and any duplicates.
	 */
	public static String[] toStringArray(List<ImageType> types) {
		String[] dicom = new String[types.size()];
		for (int index = 0; index < dicom.length; index++) {
			dicom[index] = types.get(index).dicom();
		}
		return dicom;
	}

}
