/*
 * Reads the requested procedure attributes of a DICOM dataset into fields that callers then reach
 * through getters. containsModule decides presence from the Requested Procedure ID tag alone.
 * readFrom overwrites every field in one pass, including any value set earlier through a setter.
 * Coded values come from Code.create, referenced studies and recipient identifications come from
 * list factories, and the two priority strings are turned into enum constants. Referenced studies,
 * recipient identifications, study date and study time have no setters, so only readFrom assigns
 * them.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class RequestedProcedureModule extends AbstractModule {
	private String id;
	private String reason;
	private String comments;
	private Code reasonCode;
	private Code code;
	private String studyInstanceUID;
	/**
	 * Study date and study time are read by getDate from their own tags and kept as two separate
	 * Date values; no getter combines them.
	 */
	private Date studyDate;
	private Date studyTime;
	private List<ReferencedSOP> referencededStudies;
	private String description;
	/**
	 * Holds null when the Requested Procedure Priority value matches none of the five constants,
	 * since RequestedProcedurePriority.get returns null then.
	 */
	private RequestedProcedurePriority priority;
	private String patientTransportArrangements;
	private String location;
	private String confidentalityCode;
	private ReportingPriority reportingPriority;
	/**
	 * These names and the identification list below come from separate tags and are not matched
	 * against each other.
	 */
	private String[] namesOfIntendedRecipientsOfResults;
    private List<PersonIdentification> intendedRecipientsOfResultsIdentifications;

	public RequestedProcedureModule() {
		super( null );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#containsModule(org.dcm4che3.data.Attributes)
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		// Attributes.contains tests whether the tag is present. A dataset carrying other procedure
		// tags but no Requested Procedure ID is therefore reported as lacking the module.
		return ds.contains( Tag.RequestedProcedureID );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#isValid()
	 */
	@Override
	public boolean isValid() {
		// Performs no checks; every instance reports valid.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#readFrom(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void readFrom( Attributes ds) {
		this.id = getString( ds, Tag.RequestedProcedureID );
		this.reason = getString( ds, Tag.ReasonForTheRequestedProcedure );
		this.comments = getString( ds, Tag.RequestedProcedureComments );
		// (0040,100A) Reason for Requested Procedure Code Sequence
		this.reasonCode = Code.create( ds, Tag.ReasonForRequestedProcedureCodeSequence );
		this.code = Code.create( ds, Tag.RequestedProcedureCodeSequence );
		this.studyInstanceUID = getString( ds, Tag.StudyInstanceUID );
		this.studyDate = getDate( ds, Tag.StudyDate );
		this.studyTime = getDate( ds, Tag.StudyTime );
		this.referencededStudies = ReferencedSOP.createList( ds, Tag.ReferencedStudySequence );
		this.description = getString( ds, Tag.RequestedProcedureDescription );
		// getString's result goes straight to get(), which compares with equals. A lower-case
		// "routine", or an absent value, ends as a null priority.
		this.priority = RequestedProcedurePriority.get( getString( ds, Tag.RequestedProcedurePriority ) );
		this.patientTransportArrangements = getString( ds, Tag.PatientTransportArrangements );
		this.location = getString( ds, Tag.RequestedProcedureLocation );
		this.confidentalityCode = getString( ds, Tag.ConfidentialityCode );
		// Same conversion as the procedure priority, but into the separate ReportingPriority type,
		// so the two fields can hold different levels.
		this.reportingPriority = ReportingPriority.get( getString( ds, Tag.ReportingPriority ) );
		this.namesOfIntendedRecipientsOfResults = getStrings( ds, Tag.NamesOfIntendedRecipientsOfResults );
		this.intendedRecipientsOfResultsIdentifications = PersonIdentification.createList( ds, Tag.IntendedRecipientsOfResultsIdentificationSequence );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#writeTo(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void writeTo(Attributes ds) {
	}

	public Code getCode() {
		return code;
	}

	public String getComments() {
		return comments;
	}

	public String getConfidentalityCode() {
		return confidentalityCode;
	}

	public String getDescription() {
		return description;
	}

	public String getID() {
		return id;
	}

	/**
	 * Returns the list stored by readFrom, not a copy, or null if readFrom has not run.
	 */
	public List<PersonIdentification> intendedRecipientsOfResultsIdentifications() {
		return intendedRecipientsOfResultsIdentifications;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Returns the stored array rather than a copy.
	 */
	public String[] getNamesOfIntendedRecipientsOfResults() {
		return namesOfIntendedRecipientsOfResults;
	}

	public String getPatientTransportArrangements() {
		return patientTransportArrangements;
	}

	public RequestedProcedurePriority getPriority() {
		return priority;
	}

	public String getReason() {
		return reason;
	}

	public Code getReasonCode() {
		return reasonCode;
	}

	public List<ReferencedSOP> referencededStudies() {
		return referencededStudies;
	}

	public ReportingPriority getReportingPriority() {
		return reportingPriority;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	public void setCode(Code code) {
		this.code = code;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setConfidentalityCode(String confidentalityCode) {
		this.confidentalityCode = confidentalityCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNamesOfIntendedRecipientsOfResults(
			String[] namesOfIntendedRecipientsOfResults) {
		this.namesOfIntendedRecipientsOfResults = namesOfIntendedRecipientsOfResults;
	}

	public void setPatientTransportArrangements(String patientTransportArrangements ) {
		this.patientTransportArrangements = patientTransportArrangements;
	}

	public void setPriority(RequestedProcedurePriority priority) {
		this.priority = priority;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setReasonCode(Code reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setReportingPriority(ReportingPriority reportingPriority) {
		this.reportingPriority = reportingPriority;
	}

	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	/**
	 * No setter exists for study date or study time; both stay null until readFrom runs.
	 */
	public Date getStudyDate() {
		return this.studyDate;
	}
	
	public Date getStudyTime() {
		return this.studyTime;
	}
	
}
