/*
 * Maps the patient demographic attributes to fields: age, sex, birth date and time, size and
 * weight, address and phone numbers, residence, military service, ethnic group, religion,
 * comments, insurance and primary-language codes, responsible person and organization, and species
 * and breed. readFrom copies every attribute into its field, and writeTo writes each one back
 * under the same tag, so the two methods must stay in step. Both isValid and containsModule return
 * true, so the module applies to any dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientDemographicModule extends AbstractModule {

	/**
	 * Age is kept as the attribute's text, not computed from the birth date.
	 */
	private String patientAge;
	private String occupation;
	private String confidentialityPatientData;
	/**
	 * Birth time is its own Date, read from a separate tag from the birth date; the two are never
	 * merged into one value.
	 */
	private Date patientBirthTime;
	private String patientSex;
	private Date patientBirthDate;
	/**
	 * Built by Code.createList from the insurance plan code sequence, and null until readFrom
	 * runs.
	 */
	private List<Code> patientInsurancePlan;
	private String patientSize;
	/**
	 * Weight is a string array read with getStrings, while size is a single string; both keep the
	 * attribute text rather than a number.
	 */
	private String[] patientWeight;
	private String[] patientAddress;
	private String militaryRank;
	private String branchOfService;
	private String countryOfResidence;
	private String regionOfResidence;
	private String[] patientPhoneNumbers;
	private String ethnicGroup;
	private String patientReligiousPreference;
	private String patientComments;

	/**
	 * Starts as an empty list, so the accessor and writeTo see a list even before readFrom.
	 * readFrom replaces it with the result of LanguageCode.createList, which is empty rather than
	 * null when the sequence is missing.
	 */
	private List<LanguageCode> patientPrimaryLanguage = new ArrayList<LanguageCode>();

	private String responsiblePerson;
	private String responsiblePersonRole;
	private String responsibleOrganization;

	private String patientSpeciesDescription;
	private String patientBreedDescription;

	/**
	 * Species and breed are single codes read with Code.create from their code sequences, each
	 * paired with a free-text description field.
	 */
	private Code patientSpecies;
	private Code patientBreed;

	public PatientDemographicModule() {
		super(Level.Patient);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * Always true, so the module counts as present even in a dataset with none of its tags, unlike
	 * ClinicalTrialSubjectModule, which checks for two tags.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	/**
	 * Each call overwrites all fields, including the primary-language list, so values given
	 * through setters before it are lost.
	 */
	@Override
	public void readFrom(Attributes ds) {
		patientAge = getString(ds, Tag.PatientAge);
		occupation = getString(ds, Tag.Occupation);
		confidentialityPatientData = getString(ds, Tag.ConfidentialityConstraintOnPatientDataDescription);
		patientBirthDate = getDate(ds, Tag.PatientBirthDate);
		patientBirthTime = getDate(ds, Tag.PatientBirthTime);
		patientSex = getString(ds, Tag.PatientSex);
		patientInsurancePlan = Code.createList(ds, Tag.PatientInsurancePlanCodeSequence);
		patientPrimaryLanguage = LanguageCode.createList(ds, Tag.PatientPrimaryLanguageCodeSequence);

		patientSize = getString(ds, Tag.PatientSize);
		patientWeight = getStrings(ds, Tag.PatientWeight);
		patientAddress = getStrings(ds, Tag.PatientAddress);
		militaryRank = getString(ds, Tag.MilitaryRank);
		branchOfService = getString(ds, Tag.BranchOfService);
		countryOfResidence = getString(ds, Tag.CountryOfResidence);
		regionOfResidence = getString(ds, Tag.RegionOfResidence);
		patientPhoneNumbers = getStrings(ds, Tag.PatientTelephoneNumbers);
		ethnicGroup = getString(ds, Tag.EthnicGroup);
		patientReligiousPreference = getString(ds, Tag.PatientReligiousPreference);
		patientComments = getString(ds, Tag.PatientComments);

		responsiblePerson = getString(ds, Tag.ResponsiblePerson);
		responsiblePersonRole = getString(ds, Tag.ResponsiblePersonRole);
		responsibleOrganization = getString(ds, Tag.ResponsibleOrganization);

		patientSpeciesDescription = getString(ds, Tag.PatientSpeciesDescription);
		patientSpecies = Code.create(ds, Tag.PatientSpeciesCodeSequence);

		patientBreedDescription = getString(ds, Tag.PatientBreedDescription);
		patientBreed = Code.create(ds, Tag.PatientBreedCodeSequence);

	}

	/**
	 * The first nineteen attributes are written as Mandatory, and the last seven (the
	 * responsible-person group plus species and breed descriptions and codes) as Optional.
	 * readFrom makes no such distinction and reads all twenty-six the same way.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(patientAge, ds, Tag.PatientAge, Type.Mandatory);
		set(occupation, ds, Tag.Occupation, Type.Mandatory);
		set(confidentialityPatientData, ds, Tag.ConfidentialityConstraintOnPatientDataDescription, Type.Mandatory);
		set(patientBirthDate, ds, Tag.PatientBirthDate, Type.Mandatory);
		set(patientBirthTime, ds, Tag.PatientBirthTime, Type.Mandatory);
		set(patientSex, ds, Tag.PatientSex, Type.Mandatory);
		set(patientInsurancePlan, ds, Tag.PatientInsurancePlanCodeSequence, Type.Mandatory);
		set(patientPrimaryLanguage, ds, Tag.PatientPrimaryLanguageCodeSequence, Type.Mandatory);
		set(patientSize, ds, Tag.PatientSize, Type.Mandatory);
		set(patientWeight, ds, Tag.PatientWeight, Type.Mandatory);
		set(patientAddress, ds, Tag.PatientAddress, Type.Mandatory);
		set(militaryRank, ds, Tag.MilitaryRank, Type.Mandatory);
		set(branchOfService, ds, Tag.BranchOfService, Type.Mandatory);
		set(countryOfResidence, ds, Tag.CountryOfResidence, Type.Mandatory);
		set(regionOfResidence, ds, Tag.RegionOfResidence, Type.Mandatory);
		set(patientPhoneNumbers, ds, Tag.PatientTelephoneNumbers, Type.Mandatory);
		set(ethnicGroup, ds, Tag.EthnicGroup, Type.Mandatory);
		set(patientReligiousPreference, ds, Tag.PatientReligiousPreference, Type.Mandatory);
		set(patientComments, ds, Tag.PatientComments, Type.Mandatory);

		set(responsiblePerson, ds, Tag.ResponsiblePerson, Type.Optional);
		set(responsiblePersonRole, ds, Tag.ResponsiblePersonRole, Type.Optional);
		set(responsibleOrganization, ds, Tag.ResponsibleOrganization, Type.Optional);

		set(patientSpeciesDescription, ds, Tag.PatientSpeciesDescription, Type.Optional);
		set(patientSpecies, ds, Tag.PatientSpeciesCodeSequence, Type.Optional);

		set(patientBreedDescription, ds, Tag.PatientBreedDescription, Type.Optional);
		set(patientBreed, ds, Tag.PatientBreedCodeSequence, Type.Optional);
	}

	public String getBranchOfService() {
		return branchOfService;
	}

	public void setBranchOfService(String branchOfService) {
		this.branchOfService = branchOfService;
	}

	public String getConfidentialityPatientData() {
		return confidentialityPatientData;
	}

	public void setConfidentialityPatientData(String confidentialityPatientData) {
		this.confidentialityPatientData = confidentialityPatientData;
	}

	public String getCountryOfResidence() {
		return countryOfResidence;
	}

	public void setCountryOfResidence(String countryOfResidence) {
		this.countryOfResidence = countryOfResidence;
	}

	public String getEthnicGroup() {
		return ethnicGroup;
	}

	public void setEthnicGroup(String ethnicGroup) {
		this.ethnicGroup = ethnicGroup;
	}

	public String getMilitaryRank() {
		return militaryRank;
	}

	public void setMilitaryRank(String militaryRank) {
		this.militaryRank = militaryRank;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	/**
	 * Address and phone numbers are arrays from getStrings; the setter stores the array it is
	 * given, so later changes to that array by the caller show up in writeTo.
	 */
	public String[] getPatientAddress() {
		return patientAddress;
	}

	public void setPatientAddress(String[] patientAddress) {
		this.patientAddress = patientAddress;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public Date getPatientBirthDate() {
		return patientBirthDate;
	}

	public void setPatientBirthDate(Date patientBirthDate) {
		this.patientBirthDate = patientBirthDate;
	}

	public Date getPatientBirthTime() {
		return patientBirthTime;
	}

	public void setPatientBirthTime(Date patientBirthTime) {
		this.patientBirthTime = patientBirthTime;
	}

	public String getPatientComments() {
		return patientComments;
	}

	public void setPatientComments(String patientComments) {
		this.patientComments = patientComments;
	}

	/**
	 * The getter and setter hand over the list object itself; setting null means writeTo passes
	 * null to set.
	 */
	public List<Code> getPatientInsurancePlan() {
		return patientInsurancePlan;
	}

	public void setPatientInsurancePlan(List<Code> patientInsurancePlan) {
		this.patientInsurancePlan = patientInsurancePlan;
	}

	public String[] getPatientPhoneNumbers() {
		return patientPhoneNumbers;
	}

	public void setPatientPhoneNumbers(String[] patientPhoneNumbers) {
		this.patientPhoneNumbers = patientPhoneNumbers;
	}

	public String getPatientReligiousPreference() {
		return patientReligiousPreference;
	}

	public void setPatientReligiousPreference(String patientReligiousPreference) {
		this.patientReligiousPreference = patientReligiousPreference;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getPatientSize() {
		return patientSize;
	}

	public void setPatientSize(String patientSize) {
		this.patientSize = patientSize;
	}

	public String[] getPatientWeight() {
		return patientWeight;
	}

	public void setPatientWeight(String[] patientWeight) {
		this.patientWeight = patientWeight;
	}

	public String getRegionOfResidence() {
		return regionOfResidence;
	}

	public void setRegionOfResidence(String regionOfResidence) {
		this.regionOfResidence = regionOfResidence;
	}

	/**
	 * Returns the held list itself, not a copy, and has no get prefix, unlike the other getters.
	 * Adding or removing entries through it changes what writeTo emits.
	 */
	public List<LanguageCode> patientPrimaryLanguage() {
		return patientPrimaryLanguage;
	}

}
