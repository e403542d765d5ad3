/*
 * Maps the two VOI LUT function codes to constants; get matches the code exactly and
 * case-sensitively, so "SIGMOID" gives Sigmoid, while "sigmoid", an unknown code or null gives
 * null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Enumerated Values:
 * LINEAR 
 * SIGMOID
 */
public enum VOILUTFunction implements DicomEnum {
	Linear("LINEAR"), Sigmoid("SIGMOID");

	private final String dicomId;

	private VOILUTFunction(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}
	
	public static VOILUTFunction get(String id) {
		if (id == null) {
			return null;
		}
		
		for (VOILUTFunction t : VOILUTFunction.values()) {
			if (t.dicom().equals(id)) {
				return t;
			}
		}
		return null;
	}
   
	
}
