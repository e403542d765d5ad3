/*
 * Enumerates conversion types, each bound to a fixed DICOM code string, with a reverse lookup from
 * code to constant.
 */
package com.renvorio.pacs.listtext.dicomobject.module.equipment;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ConversionType implements DicomEnum {
	DigitizedVideo("DV"),
	DigitizedInterface("DI"),
	DigitizedFilm("DF"),
	Workstation("WSD"),
	ScannedDocument("SD"),
	ScannedImage("SI"),
	Drawing("DRW"),
	SyntheticImage("SYN");
	
	private final String dicomId;
	
	ConversionType(String id){
		this.dicomId = id;
	}
	
	@Override
	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Linear scan with case-sensitive equals that returns the first constant whose code matches,
	 * e.g. "WSD" gives Workstation.
	 */
	public static ConversionType get(String id){
		for(ConversionType s : values()){
			if(s.dicom().equals(id)){
				return s;
			}
		}
		// Any unmatched code, including null, ends here.
		return null;
	}
}
