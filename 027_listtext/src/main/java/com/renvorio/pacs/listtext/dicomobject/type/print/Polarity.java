/*
 * Pairs each image polarity constant with its DICOM string; get reverses the mapping.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum Polarity implements DicomEnum {
	
	Normal("NORMAL"), Reverse("REVERSE");
	
	private final String dicomId;
	
	private Polarity(String id) {
		this.dicomId = id;
	}

	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Returns null when no string matches exactly.
	 */
	public static Polarity get(String id){
		for (Polarity s: values()){
			if (s.dicom().equals(id)) return s;
		}
		return null;
	}

}
