/*
 * Hands out patient representations through a single factory instance created when the class
 * loads. Each call builds a new ImpaxEEPatientRepresentation from the patient data and runs its
 * init step before returning it.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;

@SuppressWarnings("restriction")
public class PatientRepresentationFactory {

	private static PatientRepresentationFactory instance;
	
	static {
		instance = new PatientRepresentationFactory();
	}
	
	public static PatientRepresentationFactory getInstance() {
		return instance;
	}
	
	/**
	 * Creates a new {@link IPatientRepresentation} for the given {@link IPatientData}
	 */
	public IPatientRepresentation newPatientRepresentation(IPatientData pd) {
		ImpaxEEPatientRepresentation patient = new ImpaxEEPatientRepresentation(pd);
		patient.init();
		return patient;
	}
}
