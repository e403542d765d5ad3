package com.renvorio.hap.pacs.data.valuemapping;

public interface IStandardizedUptakeValueMethod {

	String getName();
	
	/**
	 * The isValid checks tell whether the body data suffices for this method's size factor.
	 */
	boolean isValidGender(IPatientBodyData data);
	
	boolean isValidWeight(IPatientBodyData data);
	
	boolean isValidHeight(IPatientBodyData data);
	
	/**
	 * Get the patient size dependent factor used by this SUV method.
	 */
	double getPatientSizeFactor(IPatientBodyData data);

	String getUnit();
	
	IStandardizedUptakeValueMethod createCopy();
	
	String getKey();
}
