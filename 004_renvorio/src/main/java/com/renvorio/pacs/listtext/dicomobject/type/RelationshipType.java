/*
 * Pairs each relationship constant with its DICOM code string and maps strings back through get().
 */
package com.renvorio.pacs.listtext.dicomobject.type;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum RelationshipType implements DicomEnum
{
	Contains("CONTAINS"),
	HasProperties("HAS PROPERTIES"),
	HasObserverContext("HAS OBS CONTEXT"),
	HasAcquisitionContext("HAS ACQ CONTEXT"),
	InferredFrom("INFERRED FROM"),
	SelectedFrom("SELECTED FROM"),
	HasConceptModifier("HAS CONCEPT MOD");
	
	private RelationshipType(String dicom) {
		this.dicom = dicom;
	}
	
	private final String dicom;
	public String dicom() {
		return dicom;
	}

	public static RelationshipType get(String value) {
		for (RelationshipType t : values()) {
			// The string must match exactly, spaces included: "HAS OBS CONTEXT" returns
			// HasObserverContext, while "HasObserverContext" returns null.
			if (t.dicom().equals(value))
				return t;
		}
		return null;
	}
}
