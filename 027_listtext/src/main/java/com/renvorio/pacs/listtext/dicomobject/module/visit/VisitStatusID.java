/*
 * Enumerates the four visit status values, each paired with the DICOM code string that dicom()
 * returns and get() looks up.
 */
package com.renvorio.pacs.listtext.dicomobject.module.visit;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum VisitStatusID implements DicomEnum {

	Created("CREATED"), //$NON-NLS-1$
	Scheduled("SCHEDULED"), //$NON-NLS-1$
	Admitted("ADMITTED"), //$NON-NLS-1$
	Discharged("DISCHARGED"); //$NON-NLS-1$

	private final String dicomId;

	private VisitStatusID(String id) {
		dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	/**
	 * A linear match on the code string returns null when no constant matches, including for a
	 * null id.
	 */
	public static VisitStatusID get(String id) {
		for (VisitStatusID s : values())
			if (s.dicom().equals(id))
				return s;
		return null;
	}
}
