/*
 * Pairs each print priority with its DICOM string, where the middle level is written as the
 * abbreviation MED.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum PrintPriority implements DicomEnum {
	
	High("HIGH"), Medium("MED"), Low("LOW");
	
	private final String dicomId;
	
	private PrintPriority(String id) {
		this.dicomId = id;
	}

	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Only the exact string matches, so "MEDIUM" yields null.
	 */
	public static PrintPriority get(String id){
		for (PrintPriority s: values()){
			if (s.dicom().equals(id)) return s;
		}
		return null;
	}

}
