package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Barcode symbologies
 */
public enum BarcodeSymbology implements DicomEnum {
	/**
	 * Code 128 barcode symbology.
	 */
	Code128("CODE128"),

	/**
	 * Code 39 barcode symbology.
	 */
	Code39("CODE39"),

	/**
	 * Interleaved 2 of 5 barcode symbology.
	 */
	Interleaved2Of5("INTER_2_5"),

	/**
	 * Health Industry Bar Code (HIBC) symbology.
	 */
	HealthIndustryBarCode("HIBC");

	/**
	 * The exact string sent in the dataset for this symbology.
	 */
	private final String dicomId;
	
	
	
	private BarcodeSymbology(String id) {
		this.dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Exact, case-sensitive match on the DICOM string. Returns null when nothing matches,
	 * including a null input.
	 */
	public static BarcodeSymbology get(String s) {
		for (BarcodeSymbology d : BarcodeSymbology.values()) {
			if (d.dicom().equals(s)) {
				return d;
			}
		}
		return null;
	}
}
