/*
 * Maps the DICOM magnification type strings to enum constants and back.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.util.ArrayList;
import java.util.List;

public enum MagnificationType implements DicomEnum {
	
	Replicate("REPLICATE"), Bilinear("BILINEAR"), Cubic("CUBIC"), None("NONE");
	
	private final String dicomId;
	
	private MagnificationType(String id) {
		this.dicomId = id;
	}

	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Exact, case-sensitive match; returns null for an unknown or null id.
	 */
	public static MagnificationType get(String id){
		for (MagnificationType s: values()){
			if (s.dicom().equals(id)) return s;
		}
		return null;
	}
	
	/**
	 * Keeps input order and length; each unmatched string yields a null entry rather than being
	 * skipped.
	 */
	public static List<MagnificationType> getList(String[] id){
		List<MagnificationType> ss = new ArrayList<MagnificationType>();
		for (String s: id){
			ss.add(get(s));
		}
		return ss;
	}

}
