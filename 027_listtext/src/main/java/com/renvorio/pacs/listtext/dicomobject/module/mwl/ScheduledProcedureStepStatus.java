/*
 * Maps the two scheduled step status strings to constants. get() looks for an exact,
 * case-sensitive match of dicom() and returns null for any other string, such as "arrived", or for
 * null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ScheduledProcedureStepStatus implements DicomEnum {
	/** SCHEDULED */
	Scheduled("SCHEDULED"),
	/** ARRIVED */
	Arrived("ARRIVED"),
	;
	
	private final String dicomId;
	
	private ScheduledProcedureStepStatus(String id) {
		this.dicomId = id;
	}
	
	@Override
	public String dicom() {
		return this.dicomId;
	}

	public static ScheduledProcedureStepStatus get( String id) {
		for( ScheduledProcedureStepStatus s : values() ) {
			if( s.dicom().equals( id) )
				return s;
		}
		return null;
	}


}
