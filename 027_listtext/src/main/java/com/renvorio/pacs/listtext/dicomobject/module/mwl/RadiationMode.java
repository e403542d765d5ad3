/*
 * Maps the two radiation mode strings to constants. dicom() gives a constant's string, and get()
 * searches values() for an exact, case-sensitive match, returning null otherwise, including for
 * null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum RadiationMode implements DicomEnum {
	/** CONTINUOUS */
	Continuous("CONTINUOUS"),
	/** PULSED */
	Pulsed("PULSED"),
	;
	
	private final String dicomId;
	
	private RadiationMode(String id) {
		this.dicomId = id;
	}
	
	@Override
	public String dicom() {
		return this.dicomId;
	}

	public static RadiationMode get( String id) {
		for( RadiationMode s : values() ) {
			if( s.dicom().equals( id) )
				return s;
		}
		return null;
	}


}
