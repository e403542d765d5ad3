/*
 * Carries only the patient name and ID at patient level, read from and written to the same two
 * tags the fuller PatientModule uses.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Special module for storing an overview about a patient.
 * 
 */
public class PatientSummaryModule extends AbstractModule {

	private String patientName;
	private String patientID;

	public PatientSummaryModule() {
		super(Level.Patient);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Both fields are overwritten on every read, even when the dataset lacks the tag.
		patientName = getString(ds, Tag.PatientName);
		patientID = getString(ds, Tag.PatientID);
	}

	/**
	 * Both values go out as Type.Mandatory, whereas PatientModule writes the same two tags as
	 * Type.MandatoryOrEmpty.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(patientName, ds, Tag.PatientName, Type.Mandatory);
		set(patientID, ds, Tag.PatientID, Type.Mandatory);
	}

	public String getPatientID() {
		return patientID;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

}
