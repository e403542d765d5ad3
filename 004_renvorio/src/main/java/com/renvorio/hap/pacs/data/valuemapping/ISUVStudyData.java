/*
 * Adds writable patient body data, the SUV method choice, a data-completeness check and copying to
 * IPatientBodyData.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface ISUVStudyData extends IPatientBodyData {

	boolean needsData();
	
	IStandardizedUptakeValueMethod getMethod();
	
	void setMethod(IStandardizedUptakeValueMethod method);
	
	void setPatientSex(PatientSex patientSex);
	
	void setPatientWeight(Double patientWeight);
	
	void setPatientHeight(Double patientHeight);
	
	ISUVStudyData createCopy();
	
}
