/*
 * Carries the patient identification attributes: name, primary ID and issuer, other IDs and names,
 * birth and mother's birth names, and medical record locators. readFrom fills every field from a
 * dataset and writeTo writes each one back under the same tag, in the same order. containsModule
 * and isValid both return true, so the module is treated as present and valid for any dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientIdentificationModule extends AbstractModule {

	private String patientName;
	private String patientID;
	/**
	 * Three fields are arrays (other IDs, other names and medical record locator) and are read
	 * with getStrings; the rest use getString.
	 */
	private String[] otherPatientIDs;
	private String[] otherPatientNames;
	private String patientBirthName;
	private String patientMotherBirthName;
	/**
	 * PatientID reads these same two tags, the ID and its issuer, and also reads TypeOfPatientID,
	 * which this module does not carry.
	 */
	private String issuerOfPatientID;
	private String[] medicalRecordLocator;

	public PatientIdentificationModule() {
		super(Level.Patient);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * Returning true makes the module count as present even when the dataset has none of its tags.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		patientName = getString(ds, Tag.PatientName);
		patientID = getString(ds, Tag.PatientID);
		issuerOfPatientID = getString(ds, Tag.IssuerOfPatientID);
		otherPatientIDs = getStrings(ds, Tag.OtherPatientIDs);
		otherPatientNames = getStrings(ds, Tag.OtherPatientNames);
		patientBirthName = getString(ds, Tag.PatientBirthName);
		patientMotherBirthName = getString(ds, Tag.PatientMotherBirthName);
		medicalRecordLocator = getStrings(ds, Tag.MedicalRecordLocator);

	}

	/**
	 * Every field is written as Mandatory, the arrays included. A field added to the class must be
	 * added here and in readFrom, or it will not survive a read-then-write round trip.
	 */
	@Override
	public void writeTo(Attributes ds) {

		set(patientName, ds, Tag.PatientName, Type.Mandatory);
		set(patientID, ds, Tag.PatientID, Type.Mandatory);
		set(issuerOfPatientID, ds, Tag.IssuerOfPatientID, Type.Mandatory);
		set(otherPatientIDs, ds, Tag.OtherPatientIDs, Type.Mandatory);
		set(otherPatientNames, ds, Tag.OtherPatientNames, Type.Mandatory);
		set(patientBirthName, ds, Tag.PatientBirthName, Type.Mandatory);
		set(patientMotherBirthName, ds, Tag.PatientMotherBirthName, Type.Mandatory);
		set(medicalRecordLocator, ds, Tag.MedicalRecordLocator, Type.Mandatory);

	}

	public String getIssuerOfPatientID() {
		return issuerOfPatientID;
	}

	public void setIssuerOfPatientID(String issuerOfPatientID) {
		this.issuerOfPatientID = issuerOfPatientID;
	}

	public String[] getMedicalRecordLocator() {
		return medicalRecordLocator;
	}

	public void setMedicalRecordLocator(String[] medicalRecordLocator) {
		this.medicalRecordLocator = medicalRecordLocator;
	}

	public String[] getOtherPatientIDs() {
		return otherPatientIDs;
	}

	public void setOtherPatientIDs(String[] otherPatientIDs) {
		this.otherPatientIDs = otherPatientIDs;
	}

	public String[] getOtherPatientNames() {
		return otherPatientNames;
	}

	public void setOtherPatientNames(String[] otherPatientNames) {
		this.otherPatientNames = otherPatientNames;
	}

	public String getPatientBirthName() {
		return patientBirthName;
	}

	public void setPatientBirthName(String patientBirthName) {
		this.patientBirthName = patientBirthName;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public String getPatientMotherBirthName() {
		return patientMotherBirthName;
	}

	public void setPatientMotherBirthName(String patientMotherBirthName) {
		this.patientMotherBirthName = patientMotherBirthName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

}
