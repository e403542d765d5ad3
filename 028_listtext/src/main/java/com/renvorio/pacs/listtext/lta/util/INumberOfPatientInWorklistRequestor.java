/*
 * Callback contract taking two patient counts and supplying a patient key.
 */
package com.renvorio.pacs.listtext.lta.util;

public interface INumberOfPatientInWorklistRequestor {
	public void setNumberOfPatient(int diffpatients, int numPatients);
	public String getPatientKey();
}
