/*
 * Read access to patient sex, weight and height.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IPatientBodyData {
	PatientSex getPatientSex();
	
	Double getPatientWeight();
	
	Double getPatientHeight();

}
