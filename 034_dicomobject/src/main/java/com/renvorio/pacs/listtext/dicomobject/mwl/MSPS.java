/*
 * Presents a worklist entry as one object built from nine attribute modules covering patient
 * identity, demographics, medical state and relationships, visit identification and status, the
 * requested procedure, the imaging service request and its scheduled steps. The static module list
 * goes to the base class constructor, with or without a dcm4che Attributes dataset. init then
 * looks up each module once and keeps it in a field. Every public accessor below forwards to
 * exactly one of those cached modules, so the object keeps no attribute values of its own.
 */
package com.renvorio.pacs.listtext.dicomobject.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.BasicInformationObject;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ImagingServiceRequestModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ReportingPriority;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RequestedProcedureModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RequestedProcedurePriority;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledProcedureStep;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledProcedureStepModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.LanguageCode;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientDemographicModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientIdentificationModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientMedicalModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PertinentDocument;
import com.renvorio.pacs.listtext.dicomobject.module.visit.VisitIdentificationModule;
import com.renvorio.pacs.listtext.dicomobject.module.visit.VisitStatusID;
import com.renvorio.pacs.listtext.dicomobject.module.visit.VisitStatusModule;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Implements IPatientIdentifier without keeping copies of any values: the patient ID, issuer,
 * name, sex and birth date accessors all forward to the identification and demographic modules.
 */
public class MSPS extends BasicInformationObject implements IPatientIdentifier {

	/**
	 * Module types handed to the base class by both constructors, shared by all instances because
	 * the array is static. Each entry has a matching getModule lookup in init. A new module
	 * therefore needs an entry here plus a field and a lookup there, or no accessor can reach it.
	 */
	private static Class[] classes = { PatientRelationshipModule.class,
			PatientIdentificationModule.class, 
			PatientDemographicModule.class, 
			PatientMedicalModule.class,
			VisitIdentificationModule.class,
			VisitStatusModule.class,
			ScheduledProcedureStepModule.class,
			RequestedProcedureModule.class, ImagingServiceRequestModule.class };

	/**
	 * All nine module fields are assigned only in init. Until it has run they hold null, and any
	 * accessor that uses them throws NullPointerException.
	 */
	private PatientIdentificationModule patientIdentificationModule;
	private PatientDemographicModule patientDemographicModule;
	/**
	 * Only referencedStudies and referencedVisits use this field, and neither writes through it.
	 */
	private PatientRelationshipModule patientRelationshipModule;
	private PatientMedicalModule patientMedicalModule;
	private VisitIdentificationModule visitIdentificationModule;
	private VisitStatusModule visitStatusModule;
	/**
	 * Reached only by scheduledProcedureSteps at the end of the class; no setter uses this field.
	 */
	private ScheduledProcedureStepModule scheduledProcedureStepModule;
	private RequestedProcedureModule requestedProcedureModule;
	private ImagingServiceRequestModule imagingServiceRequestModule;

	/**
	 * Builds the object from the module list alone, without a dataset. What the modules start with
	 * is decided by the base class.
	 */
	public MSPS() {
		super(classes);
	}

	/**
	 * Takes an existing dcm4che dataset together with the same module list. How the dataset's
	 * attributes reach the modules is left to the base class.
	 */
	public MSPS(Attributes dataset) {
		super(classes, dataset);
	}

	/**
	 * Refreshes the nine cached module references. The initialize flag is passed unchanged to the
	 * base class, which alone decides what it means.
	 */
	@Override
	protected void init(boolean initialize) {
		// The base class setup comes ahead of every lookup, so each field is taken from the module
		// state left by that setup rather than the state before it.
		super.init(initialize);
		// Each lookup is keyed by a class literal that also appears in the classes array, and its
		// result is assigned to the typed field without a cast.
		patientRelationshipModule = this
				.getModule(PatientRelationshipModule.class);
		patientIdentificationModule = this
				.getModule(PatientIdentificationModule.class);
		patientDemographicModule = this
				.getModule(PatientDemographicModule.class);
		patientMedicalModule = this.getModule(PatientMedicalModule.class);
		visitIdentificationModule = this.getModule(VisitIdentificationModule.class);
		visitStatusModule = this.getModule(VisitStatusModule.class);
		scheduledProcedureStepModule = this.getModule(ScheduledProcedureStepModule.class);
		requestedProcedureModule = this.getModule(RequestedProcedureModule.class);
		imagingServiceRequestModule = this.getModule(ImagingServiceRequestModule.class);
	}

	/*
	 ****************** ImagingServiceRequestModule *************************
	 */

	public String getAccessionNumber() {
		// The imaging service request accessors from here on read and write
		// imagingServiceRequestModule only. Nothing is cached in this class, so each call asks the
		// module again.
		return imagingServiceRequestModule.getAccessionNumber();
	}

	public String getAdmissionID() {
		return imagingServiceRequestModule.getAdmissionID();
	}

	public String getComments() {
		return imagingServiceRequestModule.getComments();
	}

	public String getFillerOrderNumber() {
		return imagingServiceRequestModule.getFillerOrderNumber();
	}

	/**
	 * Issue date and time are separate String values here, not a Date, unlike the birth date
	 * accessors further down, which use java.util.Date.
	 */
	public String getIssueDate() {
		return imagingServiceRequestModule.getIssueDate();
	}

	public String getIssuerOfAdmissionID() {
		return imagingServiceRequestModule.getIssuerOfAdmissionID();
	}

	public String getIssueTime() {
		return imagingServiceRequestModule.getIssueTime();
	}

	public String getOrderCallbackPhoneNumber() {
		return imagingServiceRequestModule.getOrderCallbackPhoneNumber();
	}

	public String getOrderEnteredBy() {
		return imagingServiceRequestModule.getOrderEnteredBy();
	}

	public String getOrderEnterersLocation() {
		return imagingServiceRequestModule.getOrderEnterersLocation();
	}

	public String getPlacerOrderNumber() {
		return imagingServiceRequestModule.getPlacerOrderNumber();
	}

	public String getReferringPhysician() {
		return imagingServiceRequestModule.getReferringPhysician();
	}

	/**
	 * The referring physician appears twice: as a plain String name through getReferringPhysician
	 * and as a PersonIdentification through this method. They are separate module properties, and
	 * nothing in this class keeps them in step.
	 */
	public PersonIdentification getReferringPhysicianIdentification() {
		return imagingServiceRequestModule.getReferringPhysicianIdentification();
	}

	public String getRequestingPhysician() {
		return imagingServiceRequestModule.getRequestingPhysician();
	}

	public PersonIdentification getRequestingPhysicianIdentification() {
		return imagingServiceRequestModule.getRequestingPhysicianIdentification();
	}

	public String getRequestingService() {
		return imagingServiceRequestModule.getRequestingService();
	}

	/**
	 * Setters in this section pass their argument straight on with no null or format check. Any
	 * validation is whatever the module applies.
	 */
	public void setAccessionNumber(String accessionNumber) {
		imagingServiceRequestModule.setAccessionNumber(accessionNumber);
	}

	public void setAdmissionID(String admissionID) {
		imagingServiceRequestModule.setAdmissionID(admissionID);
	}

	public void setComments(String comments) {
		imagingServiceRequestModule.setComments(comments);
	}

	public void setFillerOrderNumber(String fillerOrderNumber) {
		imagingServiceRequestModule.setFillerOrderNumber(fillerOrderNumber);
	}

	/**
	 * Takes the issue date as text, matching getIssueDate; no conversion happens here.
	 */
	public void setIssueDate(String issueDate) {
		imagingServiceRequestModule.setIssueDate(issueDate);
	}

	public void setIssuerOfAdmissionID(String issuerOfAdmissionID) {
		imagingServiceRequestModule.setIssuerOfAdmissionID(issuerOfAdmissionID);
	}

	public void setIssueTime(String issueTime) {
		imagingServiceRequestModule.setIssueTime(issueTime);
	}

	public void setOrderCallbackPhoneNumber(String orderCallbackPhoneNumber) {
		imagingServiceRequestModule.setOrderCallbackPhoneNumber(orderCallbackPhoneNumber);
	}

	public void setOrderEnteredBy(String orderEnteredBy) {
		imagingServiceRequestModule.setOrderEnteredBy(orderEnteredBy);
	}

	public void setOrderEnterersLocation(String orderEnterersLocation) {
		imagingServiceRequestModule.setOrderEnterersLocation(orderEnterersLocation);
	}

	public void setPlacerOrderNumber(String placerOrderNumber) {
		imagingServiceRequestModule.setPlacerOrderNumber(placerOrderNumber);
	}

	public void setReferringPhysician(String referringPhysician) {
		imagingServiceRequestModule.setReferringPhysician(referringPhysician);
	}

	/**
	 * Replaces the referring physician's identification with the object passed in. The String name
	 * set by setReferringPhysician stays as it was.
	 */
	public void setReferringPhysicianIdentification(PersonIdentification referringPhysicianIdentification) {
		imagingServiceRequestModule.setReferringPhysicianIdentification(referringPhysicianIdentification);
	}

	public void setRequestingPhysician(String requestingPhysician) {
		imagingServiceRequestModule.setRequestingPhysician(requestingPhysician);
	}

	public void setRequestingPhysicianIdentification(PersonIdentification requestingPhysicianIdentification) {
		imagingServiceRequestModule.setRequestingPhysicianIdentification(requestingPhysicianIdentification);
	}

	public void setRequestingService(String requestingService) {
		imagingServiceRequestModule.setRequestingService(requestingService);
	}

	
	
	/*
	 ****************** PatientDemographicModule *************************
	 */
	
	public String getBranchOfService() {
		// Demographic accessors from here on forward to patientDemographicModule.
		// getPatientBirthDate, getPatientSex and their setters are also among the @Override
		// methods of this class.
		return patientDemographicModule.getBranchOfService();
	}

	public String getConfidentialityPatientData() {
		return patientDemographicModule.getConfidentialityPatientData();
	}

	public String getCountryOfResidence() {
		return patientDemographicModule.getCountryOfResidence();
	}

	public String getEthnicGroup() {
		return patientDemographicModule.getEthnicGroup();
	}

	public String getMilitaryRank() {
		return patientDemographicModule.getMilitaryRank();
	}

	public String getOccupation() {
		return patientDemographicModule.getOccupation();
	}

	/**
	 * Address, phone numbers and weight come back as String arrays. This class returns the
	 * module's result unchanged.
	 */
	public String[] getPatientAddress() {
		return patientDemographicModule.getPatientAddress();
	}

	public String getPatientAge() {
		return patientDemographicModule.getPatientAge();
	}

	@Override
	public Date getPatientBirthDate() {
		// Marked @Override, so code typed against the supertype that declares it reaches
		// patientDemographicModule through here.
		return patientDemographicModule.getPatientBirthDate();
	}

	/**
	 * Birth time is a Date separate from the birth date; each is read and stored on its own.
	 */
	public Date getPatientBirthTime() {
		return patientDemographicModule.getPatientBirthTime();
	}

	public String getPatientComments() {
		return patientDemographicModule.getPatientComments();
	}

	public List<Code> getPatientInsurancePlan() {
		return patientDemographicModule.getPatientInsurancePlan();
	}

	public String[] getPatientPhoneNumbers() {
		return patientDemographicModule.getPatientPhoneNumbers();
	}

	public String getPatientReligiousPreference() {
		return patientDemographicModule.getPatientReligiousPreference();
	}

	@Override
	public String getPatientSex() {
		return patientDemographicModule.getPatientSex();
	}

	public String getPatientSize() {
		return patientDemographicModule.getPatientSize();
	}

	public String[] getPatientWeight() {
		return patientDemographicModule.getPatientWeight();
	}

	public String getRegionOfResidence() {
		return patientDemographicModule.getRegionOfResidence();
	}

	/**
	 * Unlike its neighbours this accessor has no get prefix, yet it reads like them, returning the
	 * module's primary language list. No matching setter exists in this class.
	 */
	public List<LanguageCode> patientPrimaryLanguage() {
		return patientDemographicModule.patientPrimaryLanguage();
	}

	/**
	 * The setters below mirror the getters above one for one, except for the primary language
	 * list, which has none.
	 */
	public void setBranchOfService(String branchOfService) {
		patientDemographicModule.setBranchOfService(branchOfService);
		
	}

	public void setConfidentialityPatientData(String confidentialityPatientData) {
		patientDemographicModule.setConfidentialityPatientData(confidentialityPatientData);
	}

	public void setCountryOfResidence(String countryOfResidence) {
		patientDemographicModule.setCountryOfResidence(countryOfResidence);
	}

	public void setEthnicGroup(String ethnicGroup) {
		patientDemographicModule.setEthnicGroup(ethnicGroup);
	}

	public void setMilitaryRank(String militaryRank) {
		patientDemographicModule.setMilitaryRank(militaryRank);
	}

	public void setOccupation(String occupation) {
		patientDemographicModule.setOccupation(occupation);
	}

	public void setPatientAddress(String[] patientAddress) {
		patientDemographicModule.setPatientAddress(patientAddress);
	}

	public void setPatientAge(String patientAge) {
		patientDemographicModule.setPatientAge(patientAge);
	}

	@Override
	public void setPatientBirthDate(Date patientBirthDate) {
		// Passes the same Date object on to the module, including any time part it carries. Birth
		// time has its own setter below.
		patientDemographicModule.setPatientBirthDate(patientBirthDate);
	}

	public void setPatientBirthTime(Date patientBirthTime) {
		patientDemographicModule.setPatientBirthTime(patientBirthTime);
	}

	public void setPatientComments(String patientComments) {
		patientDemographicModule.setPatientComments(patientComments);
	}

	public void setPatientInsurancePlan(List<Code> patientInsurancePlan) {
		patientDemographicModule.setPatientInsurancePlan(patientInsurancePlan);
	}

	public void setPatientPhoneNumbers(String[] patientPhoneNumbers) {
		patientDemographicModule.setPatientPhoneNumbers(patientPhoneNumbers);
	}

	public void setPatientReligiousPreference(String patientReligiousPreference) {
		patientDemographicModule.setPatientReligiousPreference(patientReligiousPreference);
	}

	@Override
	public void setPatientSex(String patientSex) {
		patientDemographicModule.setPatientSex(patientSex);
	}

	public void setPatientSize(String patientSize) {
		patientDemographicModule.setPatientSize(patientSize);
	}

	public void setPatientWeight(String[] patientWeight) {
		patientDemographicModule.setPatientWeight(patientWeight);
	}

	public void setRegionOfResidence(String regionOfResidence) {
		patientDemographicModule.setRegionOfResidence(regionOfResidence);
	}
	

	/*
	 ****************** VisitIdentification *************************
	 */


	public String getInstitutionAddress() {
		// Institution accessors read and write visitIdentificationModule, which is separate from
		// the imaging service request fields above.
		return visitIdentificationModule.getInstitutionAddress();
	}

	public Code getInstitutionCode() {
		return visitIdentificationModule.getInstitutionCode();
	}

	public String getInstitutionName() {
		return visitIdentificationModule.getInstitutionName();
	}

	public void setInstitutionAddress(String institutionAddress) {
		visitIdentificationModule.setInstitutionAddress(institutionAddress);
	}

	public void setInstitutionCode(Code institutionCode) {
		visitIdentificationModule.setInstitutionCode(institutionCode);
	}

	public void setInstitutionName(String institutionName) {
		visitIdentificationModule.setInstitutionName(institutionName);
	}

	public void setIssuerOfAdissionID(String issuerOfAdissionID) {
		// Writes the issuer through visitIdentificationModule, whereas getIssuerOfAdmissionID and
		// setIssuerOfAdmissionID above use imagingServiceRequestModule. A value stored here is
		// what those accessors return only if both modules share the attribute.
		visitIdentificationModule.setIssuerOfAdmissionID(issuerOfAdissionID);
	}

	/*
	 ****************** VisitStatus *************************
	 */
	public String getCurrentPatientLocation() {
		// Visit status accessors use visitStatusModule. All of them are Strings except the status
		// ID, which has its own VisitStatusID type.
		return visitStatusModule.getCurrentPatientLocation();
	}

	public String getPatientsInstitutionResidence() {
		return visitStatusModule.getPatientsInstitutionResidence();
	}

	public String getVisitComments() {
		return visitStatusModule.getVisitComments();
	}

	public VisitStatusID getVisitStatusID() {
		return visitStatusModule.getVisitStatusID();
	}

	public void setCurrentPatientLocation(String currentPatientLocation) {
		visitStatusModule.setCurrentPatientLocation(currentPatientLocation);
	}

	public void setPatientsInstitutionResidence(String patientsInstitutionResidence) {
		visitStatusModule.setPatientsInstitutionResidence(patientsInstitutionResidence);
	}

	public void setVisitComments(String visitComments) {
		visitStatusModule.setVisitComments(visitComments);
	}

	public void setVisitStatusID(VisitStatusID visitStatusID) {
		visitStatusModule.setVisitStatusID(visitStatusID);
	}


	/*
	 ****************** PatientIdentification *************************
	 */

	@Override
	public String getIssuerOfPatientID() {
		// The ID, issuer and name accessors here are marked @Override. Together with the sex and
		// birth date accessors above and init, they are every @Override in this class.
		return patientIdentificationModule.getIssuerOfPatientID();
	}

	/**
	 * Medical record locators, other IDs and other names are multi-valued String arrays, while the
	 * primary ID and name are single Strings.
	 */
	public String[] getMedicalRecordLocator() {
		return patientIdentificationModule.getMedicalRecordLocator();
	}

	public String[] getOtherPatientIDs() {
		return patientIdentificationModule.getOtherPatientIDs();
	}

	public String[] getOtherPatientNames() {
		return patientIdentificationModule.getOtherPatientNames();
	}

	public String getPatientBirthName() {
		return patientIdentificationModule.getPatientBirthName();
	}

	@Override
	public String getPatientID() {
		// The patient ID and its issuer are two separate values; neither setter changes the other
		// one here.
		return patientIdentificationModule.getPatientID();
	}

	public String getPatientMotherBirthName() {
		return patientIdentificationModule.getPatientMotherBirthName();
	}

	@Override
	public String getPatientName() {
		// The name is handled as one String; any component structure inside it is left to the
		// module.
		return patientIdentificationModule.getPatientName();
	}

	@Override
	public void setIssuerOfPatientID(String issuerOfPatientID) {
		// Setters in this section each pass their argument straight to patientIdentificationModule
		// with nothing checked here, so a null is forwarded as null.
		patientIdentificationModule.setIssuerOfPatientID(issuerOfPatientID);
	}

	public void setMedicalRecordLocator(String[] medicalRecordLocator) {
		patientIdentificationModule.setMedicalRecordLocator(medicalRecordLocator);
	}

	public void setOtherPatientIDs(String[] otherPatientIDs) {
		patientIdentificationModule.setOtherPatientIDs(otherPatientIDs);
	}

	public void setOtherPatientNames(String[] otherPatientNames) {
		patientIdentificationModule.setOtherPatientNames(otherPatientNames);
	}

	public void setPatientBirthName(String patientBirthName) {
		patientIdentificationModule.setPatientBirthName(patientBirthName);
	}

	@Override
	public void setPatientID(String patientID) {
		patientIdentificationModule.setPatientID(patientID);
	}

	public void setPatientMotherBirthName(String patientMotherBirthName) {
		patientIdentificationModule.setPatientMotherBirthName(patientMotherBirthName);
	}

	@Override
	public void setPatientName(String patientName) {
		patientIdentificationModule.setPatientName(patientName);
	}

		
	/*
	 ****************** PatientMedical *************************
	 */

	public String getAdditionalPatientHistory() {
		// Medical accessors use patientMedicalModule. The last menstrual date is the only Date,
		// while allergies, alerts, patient state and special needs are String arrays.
		return patientMedicalModule.getAdditionalPatientHistory();
	}

	public String[] getContrastAllergies() {
		return patientMedicalModule.getContrastAllergies();
	}

	public Date getLastMenstrualDate() {
		return patientMedicalModule.getLastMenstrualDate();
	}

	public String[] getMedicalAlerts() {
		return patientMedicalModule.getMedicalAlerts();
	}

	public String[] getPatientState() {
		return patientMedicalModule.getPatientState();
	}

	public String getPregnancyStatus() {
		return patientMedicalModule.getPregnancyStatus();
	}

	public String getSmokingStatus() {
		return patientMedicalModule.getSmokingStatus();
	}

	public String[] getSpecialNeeds() {
		return patientMedicalModule.getSpecialNeeds();
	}

	public List<PertinentDocument> pertinentDocuments() {
		// Like patientPrimaryLanguage, this list accessor lacks a get prefix and has no setter in
		// this class.
		return patientMedicalModule.pertinentDocuments();
	}

	public void setAdditionalPatientHistory(String additionalPatientHistory) {
		// Setters from here mirror every getter in this section except pertinentDocuments.
		patientMedicalModule.setAdditionalPatientHistory(additionalPatientHistory);
	}

	public void setContrastAllergies(String[] contrastAllergies) {
		patientMedicalModule.setContrastAllergies(contrastAllergies);
	}

	public void setLastMenstrualDate(Date lastMenstrualDate) {
		patientMedicalModule.setLastMenstrualDate(lastMenstrualDate);
	}

	public void setMedicalAlerts(String[] medicalAlerts) {
		patientMedicalModule.setMedicalAlerts(medicalAlerts);
	}

	public void setPatientState(String[] patientState) {
		patientMedicalModule.setPatientState(patientState);
	}

	public void setPregnancyStatus(String pregnancyStatus) {
		patientMedicalModule.setPregnancyStatus(pregnancyStatus);
	}

	public void setSmokingStatus(String smokingStatus) {
		patientMedicalModule.setSmokingStatus(smokingStatus);

	}

	public void setSpecialNeeds(String[] specialNeeds) {
		patientMedicalModule.setSpecialNeeds(specialNeeds);
	}

	/*
	 ****************** PatientRelationship *************************
	 */

	public List<ReferencedSOP> referencedStudies() {
		// Only these two lists are exposed from the relationship module. This class offers no way
		// to replace the referenced studies or visits.
		return patientRelationshipModule.referencedStudies();
	}

	public List<ReferencedSOP> referencedVisits() {
		return patientRelationshipModule.referencedVisits();
	}
	
	
	/*
	 ****************** RequestedProcedureModule *************************
	 */

	public Code getRequestedProcedureCode(){
		// Requested procedure accessors forward to requestedProcedureModule. The module's generic
		// names, such as getCode, getDescription and getID, are exposed here under
		// requested-procedure names.
		return this.requestedProcedureModule.getCode();
	}

	public String getConfidentalityCode(){
		return this.requestedProcedureModule.getConfidentalityCode();
	}
	
	public String getRrequestedProcedureDescription(){
		return this.requestedProcedureModule.getDescription();
	}
	
	public String getRequestedProcedureID(){
		return this.requestedProcedureModule.getID();
	}
	
	public String getRrequestedProcedureLocation(){
		return this.requestedProcedureModule.getLocation();
	}
	
	public String[] getNamesOfIntendedRecipientsOfResults(){
		return this.requestedProcedureModule.getNamesOfIntendedRecipientsOfResults();
	}
	
	public String getPatientTransportArrangements(){
		return this.requestedProcedureModule.getPatientTransportArrangements();
	}
	
	public RequestedProcedurePriority getPriority(){
		// Returns RequestedProcedurePriority, a different type from the ReportingPriority returned
		// by getReportingPriority below. The two priorities are kept apart.
		return this.requestedProcedureModule.getPriority();
	}
	
	public String getRequestedProcedureReason(){
		return this.requestedProcedureModule.getReason();
	}
	
	public Code getRequestedProcedureReasonCode(){
		return this.requestedProcedureModule.getReasonCode();
	}
	
	public ReportingPriority getReportingPriority(){
		return this.requestedProcedureModule.getReportingPriority();
	}
		
	public String getStudyInstanceUID(){
		// The study instance UID is read and set as plain text; this class does no UID checks.
		return this.requestedProcedureModule.getStudyInstanceUID();
	}
	
	public List<PersonIdentification> intendedRecipientsOfResultsIdentifications(){
		return this.requestedProcedureModule.intendedRecipientsOfResultsIdentifications();
	}
	
	public void setCode(Code code){
		// The setters in this section keep the module's generic names, so setCode, setDescription,
		// setID, setLocation and setReason act on the requested procedure module.
		// getRequestedProcedureCode is the read counterpart of this setter, going through the
		// module's getCode.
		this.requestedProcedureModule.setCode(code);		
	}
	
	public void setConfidentalityCode(String confidentalityCode){
		this.requestedProcedureModule.setConfidentalityCode(confidentalityCode);		
	}
	
	public void setDescription(String description){
		this.requestedProcedureModule.setDescription(description);		
	}

	public void setID(String id){
		this.requestedProcedureModule.setID(id);		
	}
	
	public void setLocation(String location){
		this.requestedProcedureModule.setLocation(location);		
	}
	
	public void setNamesOfIntendedRecipientsOfResults(String[] names){
		this.requestedProcedureModule.setNamesOfIntendedRecipientsOfResults(names);		
	}
	
	public void setPatientTransportArrangements(String patientTransportArrangements){
		this.requestedProcedureModule.setPatientTransportArrangements(patientTransportArrangements);		
	}
	
	public void setPriority(RequestedProcedurePriority priority){
		// Takes the same RequestedProcedurePriority type that getPriority returns.
		this.requestedProcedureModule.setPriority(priority);		
	}
	
	public void setReason(String reason){
		this.requestedProcedureModule.setReason(reason);		
	}

	public void setReasonCode(Code code){
		// Sets the reason as a Code, separate from the free-text reason set by setReason.
		this.requestedProcedureModule.setReasonCode(code);		
	}
	
	public void setReportingPriority(ReportingPriority reportingPriority){
		this.requestedProcedureModule.setReportingPriority(reportingPriority);		
	}
	
	public void setStudyInstanceUID(String studyInstanceUID){
		this.requestedProcedureModule.setStudyInstanceUID(studyInstanceUID);		
	}
	
	
	/*
	 ****************** ScheduledProcedureStepModule *************************
	 */

	public List<ScheduledProcedureStep> scheduledProcedureSteps(){
		// This is the only accessor for scheduledProcedureStepModule, and the class offers no
		// setter for scheduled steps.
		return this.scheduledProcedureStepModule.scheduledProcedureSteps();
	}
	
	
}
