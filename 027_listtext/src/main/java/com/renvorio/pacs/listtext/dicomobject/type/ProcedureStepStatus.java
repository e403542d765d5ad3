/*
 * Maps procedure step statuses to their codes.
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum ProcedureStepStatus implements DicomEnum {

	Scheduled("SCHEDULED"),

	/**
	 * This code contains a space, so get needs "IN PROGRESS" exactly; "IN_PROGRESS" or "In
	 * Progress" return null.
	 */
	InProgress("IN PROGRESS"),

	Suspended("SUSPENDED"),

	Completed("COMPLETED"),

	Discontinued("DISCONTINUED");

	private final String dicomId;

	private ProcedureStepStatus(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	public static ProcedureStepStatus get(String id) {
		for (ProcedureStepStatus s : ProcedureStepStatus.values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}

}
