/*
 * Maps the five reporting priority strings to constants. get() scans values() for an exact,
 * case-sensitive match of dicom(), so "stat", an unknown string or null all give null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ReportingPriority implements DicomEnum {
	/** STAT */
	Stat("STAT"),
	/** HIGH */
	High("HIGH"),
	/** ROUTINE */
	Routine("ROUTINE"),
	/** MEDIUM */
	Medium("MEDIUM"),
	/** LOW */
	Low("LOW"),
	;

	private final String dicomId;
	
	private ReportingPriority(String id) {
		this.dicomId = id;
	}
	
	@Override
	public String dicom() {
		return this.dicomId;
	}
	
	public static ReportingPriority get( String id) {
		for( ReportingPriority s : values() ) {
			if( s.dicom().equals( id) )
				return s;
		}
		return null;
	}


	

}
