/*
 * Maps the patient-identification part of a performed procedure step to and from a dcm4che
 * Attributes dataset. It holds five patient fields, a referenced patient, a list of scheduled step
 * attributes and admission identifiers. readFrom(Attributes) fills every field from a dataset,
 * while readFrom(IPatientIdentifier) copies only the five patient fields from another object.
 * writeTo and writeToNCreate write the fields back with different requirement levels: only
 * writeToNCreate writes the admission identifiers, and it marks the scheduled step attributes
 * mandatory. isValid and containsModule accept every dataset unconditionally.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PerformedProcedureStepRelationshipModule extends AbstractModule implements IPatientIdentifier {

	// patient identification
	private String patientName;
	private String patientID;
	private String issuerOfPatientID;
	private Date patientBirthDate;
	private String patientSex;

	// reference to the patient
	private ReferencedSOP referencedPatient;

	/**
	 * Information about one or more Requested Procedures relevant to the
	 * Performed Procedure Step.
	 */
	private List<ScheduledStepAttribute> scheduledStepAttributes;

	// additional optional attributes
	private String admissionID;
	private String issuerOfAdmissionID;

	/**
	 * The list starts empty rather than null, so writing or calling scheduledStepAttributes()
	 * before any readFrom works on an empty list.
	 */
	public PerformedProcedureStepRelationshipModule() {
		super(null);
		this.scheduledStepAttributes = new ArrayList<>();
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
		this.patientName = getString(ds, Tag.PatientName);
		this.patientID = getString(ds, Tag.PatientID);
		this.issuerOfPatientID = getString(ds, Tag.IssuerOfPatientID);
		this.patientBirthDate = getDate(ds, Tag.PatientBirthDate);
		this.patientSex = getString(ds, Tag.PatientSex);
		// getNestedDataset returns only the first item of the Referenced Patient Sequence, or null
		// when the sequence is absent or empty, so any further items are ignored.
		this.referencedPatient = ReferencedSOP.create(ds.getNestedDataset(Tag.ReferencedPatientSequence));
		// This replaces the list created in the constructor with a new one, so references
		// previously obtained from scheduledStepAttributes() no longer point at the module's list.
		this.scheduledStepAttributes = ScheduledStepAttribute.createList(ds, Tag.ScheduledStepAttributesSequence);

		this.admissionID = getString(ds, Tag.AdmissionID);
		this.issuerOfAdmissionID = getString(ds, Tag.IssuerOfAdmissionID);
	}

	/**
	 * Only the five patient fields are overwritten; referencedPatient, the scheduled step
	 * attributes and the admission identifiers keep whatever they held before, so this can follow
	 * readFrom(Attributes) to swap in patient data from another source.
	 */
	public void readFrom(IPatientIdentifier patient) {
		this.patientName = patient.getPatientName();
		this.patientID = patient.getPatientID();
		this.issuerOfPatientID = patient.getIssuerOfPatientID();
		this.patientBirthDate = patient.getPatientBirthDate();
		this.patientSex = patient.getPatientSex();
	}

	/**
	 * Admission ID and its issuer are read by readFrom(Attributes) but are not written here; only
	 * writeToNCreate emits them.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(this.patientName,				ds, Tag.PatientName,			Type.MandatoryOrEmpty);
		set(this.patientID,				ds, Tag.PatientID,				Type.MandatoryOrEmpty);
		set(this.issuerOfPatientID,		ds, Tag.IssuerOfPatientID,		Type.Optional);

		set(this.patientBirthDate,		ds, Tag.PatientBirthDate,		Type.MandatoryOrEmpty);
		set(this.patientSex,				ds, Tag.PatientSex,				Type.MandatoryOrEmpty);

		set(this.referencedPatient,			ds, Tag.ReferencedPatientSequence,		Type.MandatoryOrEmpty);
		set(this.scheduledStepAttributes,	ds, Tag.ScheduledStepAttributesSequence, Type.Optional);
	}

	/**
	 * Same as writeTo, except that Scheduled Step Attributes Sequence is Mandatory instead of
	 * Optional and the two admission fields are added as Optional.
	 */
	public void writeToNCreate(Attributes ds) {
		set(this.patientName,				ds, Tag.PatientName,			Type.MandatoryOrEmpty);
		set(this.patientID,				ds, Tag.PatientID,				Type.MandatoryOrEmpty);
		set(this.issuerOfPatientID,		ds, Tag.IssuerOfPatientID,		Type.Optional);

		set(this.patientBirthDate,		ds, Tag.PatientBirthDate,		Type.MandatoryOrEmpty);
		set(this.patientSex,				ds, Tag.PatientSex,				Type.MandatoryOrEmpty);

		set(this.referencedPatient,			ds, Tag.ReferencedPatientSequence,		Type.MandatoryOrEmpty);
		set(this.scheduledStepAttributes,	ds, Tag.ScheduledStepAttributesSequence, Type.Mandatory);

		set(this.admissionID,				ds, Tag.AdmissionID,				Type.Optional);
		set(this.issuerOfAdmissionID,	ds, Tag.IssuerOfAdmissionID,		Type.Optional);
	}

	@Override
	public String getPatientName() {
		return patientName;
	}

	@Override
	public String getPatientID() {
		return patientID;
	}

	@Override
	public String getIssuerOfPatientID() {
		return issuerOfPatientID;
	}

	@Override
	public Date getPatientBirthDate() {
		return patientBirthDate;
	}

	@Override
	public String getPatientSex() {
		return patientSex;
	}

	/**
	 * @return the referencedPatient
	 */
	public ReferencedSOP getReferencedPatient() {
		return referencedPatient;
	}

	/**
	 * @return the scheduledStepAttributes
	 */
	public List<ScheduledStepAttribute> scheduledStepAttributes() {
		// Returns the module's own list rather than a copy, so items added by the caller are
		// written by the next writeTo or writeToNCreate; there is no setter for it.
		return scheduledStepAttributes;
	}

	/**
	 * @return the admissionID
	 */
	public String getAdmissionID() {
		return admissionID;
	}

	/**
	 * @return the issuerOfAdmissionID
	 */
	public String getIssuerOfAdmissionID() {
		return issuerOfAdmissionID;
	}

	/**
	 * @param admissionID
	 *            the admissionID to set
	 */
	public void setAdmissionID(String admissionID) {
		this.admissionID = admissionID;
	}

	/**
	 * @param issuerOfAdmissionID
	 *            the issuerOfAdmissionID to set
	 */
	public void setIssuerOfAdmissionID(String issuerOfAdmissionID) {
		this.issuerOfAdmissionID = issuerOfAdmissionID;
	}

	/**
	 * @param issuerOfPatientID
	 *            the issuerOfPatientID to set
	 */
	@Override
	public void setIssuerOfPatientID(String issuerOfPatientID) {
		this.issuerOfPatientID = issuerOfPatientID;
	}

	/**
	 * @param patientBirthDate
	 *            the patientBirthDate to set
	 */
	@Override
	public void setPatientBirthDate(Date patientBirthDate) {
		this.patientBirthDate = patientBirthDate;
	}

	/**
	 * @param patientID
	 *            the patientID to set
	 */
	@Override
	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	/**
	 * @param patientName
	 *            the patientName to set
	 */
	@Override
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * @param patientSex
	 *            the patientSex to set
	 */
	@Override
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	/**
	 * @param referencedPatient
	 *            the referencedPatient to set
	 */
	public void setReferencedPatient(ReferencedSOP referencedPatient) {
		this.referencedPatient = referencedPatient;
	}
}
