/*
 * Maps each UID type to the short lowercase identifier it carries in DICOM text, plus a flag
 * marking it as a base type or not; get resolves an identifier back to its constant by linear
 * search over all constants.
 */
package com.renvorio.pacs.data.shared.dicom;

/**
 * DICOM's different UID types.
 */
public enum UIDType implements DicomEnum {
	Image("image", true), Video("video", true), Multiframe("multiframe", false), //
	SecondaryCapture("sc", false), Content("content", false), Waveform("waveform", true), //
	Presentation("presentation", true), StructuredReport("structuredreport", true), KeyObject(
			"keyobject", true),
	Composite("composite", true), Default("default", false), Lossless("lossless", false), Lossy(
			"lossy", false), //
	PixelDataProvider("url", false), HangingProtocol("hangingprotocol", true), //
	Encapsulated("encapsulated", false), NoPixelData("nopixeldata", false), USVolume("usvolume",
			true), ComputedReport("computedreport", false), ForProcessing("forprocessing", false), //
	CC("cc", true);

	private final String dicomId;
	private final boolean baseType;

	private UIDType(String dicomId, boolean baseType) {
		this.dicomId = dicomId;
		this.baseType = baseType;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	public boolean isBaseType() {
		return baseType;
	}

	/**
	 * Matching is exact and case-sensitive; an unknown or null value yields null rather than an
	 * exception.
	 */
	public static UIDType get(String value) {
		for (UIDType type : UIDType.values()) {
			if (type.dicom().equals(value)) {
				return type;
			}
		}

		return null;
	}
}
