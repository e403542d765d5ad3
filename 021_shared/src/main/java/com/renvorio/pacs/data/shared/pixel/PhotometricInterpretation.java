package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Photometric Interpretation (0028,0004) of image pixel data.
 */
public enum PhotometricInterpretation implements DicomEnum {

	Monochrome("MONOCHROME2", false), //$NON-NLS-1$
	InverseMonochrome("MONOCHROME1", false), //$NON-NLS-1$
	IndexedColor("PALETTE COLOR", false), //$NON-NLS-1$
	RGBColor("RGB", true), //$NON-NLS-1$
	/** Color that the renderer windows like grey values (the viewer's own; no DICOM term). */
	Color("COLOR", true), //$NON-NLS-1$
	YBRFull("YBR_FULL", true), //$NON-NLS-1$
	YBRFull422("YBR_FULL_422", true), //$NON-NLS-1$
	YBRPartial422("YBR_PARTIAL_422", true), //$NON-NLS-1$
	YBRPartial420("YBR_PARTIAL_420", true), //$NON-NLS-1$
	YBRIrreversibleColorTransforamtion("YBR_ICT", true), //$NON-NLS-1$
	YBRReversibleColorTransforamtion("YBR_RCT", true); //$NON-NLS-1$

	/**
	 * Matched exactly and case-sensitively by get().
	 */
	private final String dicomId;
	private final boolean color;

	private PhotometricInterpretation(String id, boolean color) {
		this.dicomId = id;
		this.color = color;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * @return true for the three-sample interpretations (RGB and the YBR forms); palette colour
	 *         images hold one index sample per pixel and are not counted.
	 */
	public boolean isColor() {
		return color;
	}

	/**
	 * @return the interpretation with the given DICOM value (surrounding blanks ignored), or
	 *         null for null and unknown values
	 */
	public static PhotometricInterpretation get(String id) {
		if (id == null) {
			return null;
		}
		// DICOM pads code strings with a trailing space to an even length. For example, "RGB " is
		// stored as four characters and matches only after trimming.
		String trimmed = id.trim();
		// Scans all constants in declaration order. "COLOR" also resolves here, although it is not
		// a DICOM term.
		for (PhotometricInterpretation p : values()) {
			if (p.dicomId.equals(trimmed)) {
				return p;
			}
		}
		return null;
	}
}
