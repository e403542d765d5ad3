/*
 * Pairs each printer status constant with its DICOM string; get turns a received string back into
 * a constant.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum PrinterStatus implements DicomEnum {
	
	Normal("NORMAL"), Warning("WARNING"), Failure("FAILURE");
	
	private final String dicomId;
	
	private PrinterStatus(String id) {
		this.dicomId = id;
	}

	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Yields null for any unmatched string, including null.
	 */
	public static PrinterStatus get(String id){
		for (PrinterStatus s: values()){
			if (s.dicom().equals(id)) return s;
		}
		return null;
	}

}
