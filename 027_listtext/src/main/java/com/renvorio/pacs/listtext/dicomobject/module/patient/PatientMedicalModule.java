/*
 * Carries the patient medical attributes: alerts, allergies, smoking and pregnancy status,
 * history, special needs, patient state, last menstrual date and pertinent documents. readFrom
 * fills each field from its tag, and writeTo writes the same nine tags back, all as Mandatory, so
 * a field added to one method must be added to the other. isValid and containsModule both return
 * true regardless of the dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientMedicalModule extends AbstractModule {

	/**
	 * The array fields (alerts, allergies, special needs and patient state) are read with
	 * getStrings, and the single-valued ones with getString.
	 */
	private String[] medicalAlerts;
	/**
	 * Named for contrast allergies, but read from and written to the Allergies tag; the getter and
	 * setter keep the same name.
	 */
	private String[] contrastAllergies;
	private String smokingStatus;
	private String additionalPatientHistory;
	private String pregnancyStatus;
	private String[] specialNeeds;
	private String[] patientState;
	private Date lastMenstrualDate;

	/**
	 * Filled by PertinentDocument.createList from the pertinent documents sequence. It has no
	 * initializer, so it stays null until readFrom runs, and a writeTo before that passes null to
	 * set.
	 */
	private List<PertinentDocument> pertinentDocuments;

	public PatientMedicalModule() {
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
		medicalAlerts = getStrings(ds, Tag.MedicalAlerts);
		contrastAllergies = getStrings(ds, Tag.Allergies);
		smokingStatus = getString(ds, Tag.SmokingStatus);
		additionalPatientHistory = getString(ds, Tag.AdditionalPatientHistory);
		pregnancyStatus = getString(ds, Tag.PregnancyStatus);
		// The date is read through getDate into a Date rather than kept as the attribute text.
		lastMenstrualDate = getDate(ds, Tag.LastMenstrualDate);
		specialNeeds = getStrings(ds, Tag.SpecialNeeds);
		patientState = getStrings(ds, Tag.PatientState);
		pertinentDocuments = PertinentDocument.createList(ds, Tag.PertinentDocumentsSequence);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(medicalAlerts, ds, Tag.MedicalAlerts, Type.Mandatory);
		set(contrastAllergies, ds, Tag.Allergies, Type.Mandatory);
		set(smokingStatus, ds, Tag.SmokingStatus, Type.Mandatory);
		set(additionalPatientHistory, ds, Tag.AdditionalPatientHistory, Type.Mandatory);
		set(pregnancyStatus, ds, Tag.PregnancyStatus, Type.Mandatory);
		set(lastMenstrualDate, ds, Tag.LastMenstrualDate, Type.Mandatory);
		set(specialNeeds, ds, Tag.SpecialNeeds, Type.Mandatory);
		set(patientState, ds, Tag.PatientState, Type.Mandatory);
		set(pertinentDocuments, ds, Tag.PertinentDocumentsSequence, Type.Mandatory);
	}

	public String getAdditionalPatientHistory() {
		return additionalPatientHistory;
	}

	public void setAdditionalPatientHistory(String additionalPatientHistory) {
		this.additionalPatientHistory = additionalPatientHistory;
	}

	public String[] getContrastAllergies() {
		return contrastAllergies;
	}

	public void setContrastAllergies(String[] contrastAllergies) {
		this.contrastAllergies = contrastAllergies;
	}

	public Date getLastMenstrualDate() {
		return lastMenstrualDate;
	}

	public void setLastMenstrualDate(Date lastMenstrualDate) {
		this.lastMenstrualDate = lastMenstrualDate;
	}

	public String[] getMedicalAlerts() {
		return medicalAlerts;
	}

	public void setMedicalAlerts(String[] medicalAlerts) {
		this.medicalAlerts = medicalAlerts;
	}

	public String[] getPatientState() {
		return patientState;
	}

	public void setPatientState(String[] patientState) {
		this.patientState = patientState;
	}

	public String getPregnancyStatus() {
		return pregnancyStatus;
	}

	public void setPregnancyStatus(String pregnancyStatus) {
		this.pregnancyStatus = pregnancyStatus;
	}

	public String getSmokingStatus() {
		return smokingStatus;
	}

	public void setSmokingStatus(String smokingStatus) {
		this.smokingStatus = smokingStatus;
	}

	public String[] getSpecialNeeds() {
		return specialNeeds;
	}

	public void setSpecialNeeds(String[] specialNeeds) {
		this.specialNeeds = specialNeeds;
	}

	/**
	 * Returns the held list, not a copy, so changes made through it show up in the next writeTo.
	 */
	public List<PertinentDocument> pertinentDocuments() {
		return pertinentDocuments;
	}

}
