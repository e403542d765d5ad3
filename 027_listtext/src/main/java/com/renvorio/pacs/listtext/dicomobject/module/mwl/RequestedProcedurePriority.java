/*
 * Maps the five requested procedure priority strings to constants. get() scans values() for an
 * exact match of dicom() and returns null for anything else, so "STAT" gives Stat but "Stat" or
 * null gives null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum RequestedProcedurePriority implements DicomEnum {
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
	
	private RequestedProcedurePriority(String id) {
		this.dicomId = id;
	}
	
	@Override
	public String dicom() {
		return this.dicomId;
	}

	public static RequestedProcedurePriority get( String id) {
		for( RequestedProcedurePriority s : values() ) {
			if( s.dicom().equals( id) )
				return s;
		}
		return null;
	}


}
