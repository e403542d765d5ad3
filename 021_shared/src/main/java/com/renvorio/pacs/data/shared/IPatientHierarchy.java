package com.renvorio.pacs.data.shared;

/**
 * A level of the patient/study/series/object hierarchy: 0 patient, 1 study, 2 series, 3 object.
 */
public interface IPatientHierarchy {

	/**
	 * Lower numbers are higher levels: a study (1) holds its series (2).
	 */
	public int getLevel();
}
