package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.ProcedureStepStatus;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Holds the Performed Procedure Step information attributes and writes them with one requirement
 * level per use: a full dataset, an N-CREATE request or an N-SET request.
 */
public class PerformedProcedureStepInformationModule extends AbstractModule {

	/** Application Entity performing the PPS. */
	private String stationAETitle;

	/** User defined name of the PPS's performing station. */
	private String stationName;

	/** Location at which the PPS was performed. */
	private String location;

	/** Date at which the performance of the PPS started. */
	private Date startDate;

	/**
	 * Time on the Performed Procedure Step Start Date at which the performance
	 * of the PPS started.
	 */
	private Date startTime;

	/** Unique identifier of the PPS. */
	private String id;

	/**
	 * Date at which the performance of the PPS ended.
	 */
	private Date endDate;

	/**
	 * Time at which the performance of the PPS ended.
	 */
	private Date endTime;

	/**
	 * Describes whether the PPS is currently in progress or has been
	 * discontinued or completed.
	 */
	private ProcedureStepStatus status;

	/**
	 * Institutional description or classification of the Procedure Step that
	 * was performed.
	 */
	private String description;

	/**
	 * Further comments relating to the performance of the PPS.
	 */
	private String comments;

	/**
	 * Description of the type of procedure that was performed.
	 */
	private String typeDescription;

	/**
	 * Study exam or procedure inferred by the performance of the current
	 * procedure step.
	 */
	private Code procedureCode;

	/**
	 * Reason for the Discontinuation of the PPS, if any.
	 */
	private Code discontinuationReasonCode;

	/**
	 * Passes null to the superclass, so this module carries no fixed set of tags of its own.
	 */
	public PerformedProcedureStepInformationModule() {
		super(null);
	}

	/**
	 * Always reports valid; no field is checked here, so missing mandatory values are left to the
	 * set calls that write them.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * Always claims the module is present, so readFrom runs on any dataset and fields whose tags
	 * are absent are filled from whatever getString, getDate and Code.create yield for a missing
	 * tag.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	/**
	 * Date and time are read into separate Date fields from the start and end date and time tags;
	 * nothing here merges them into one instant.
	 */
	@Override
	public void readFrom(Attributes ds) {
		this.stationAETitle = getString(ds, Tag.PerformedStationAETitle);
		this.stationName = getString(ds, Tag.PerformedStationName);
		this.location = getString(ds, Tag.PerformedLocation);
		this.startDate = getDate(ds, Tag.PerformedProcedureStepStartDate);
		this.startTime = getDate(ds, Tag.PerformedProcedureStepStartTime);
		this.id = getString(ds, Tag.PerformedProcedureStepID);
		this.endDate = getDate(ds, Tag.PerformedProcedureStepEndDate);
		this.endTime = getDate(ds, Tag.PerformedProcedureStepEndTime);
		// The status text is mapped through ProcedureStepStatus.get, so the result depends on how
		// that lookup treats an absent or unknown code.
		this.status = ProcedureStepStatus.get(getString(ds, Tag.PerformedProcedureStepStatus));
		this.description = getString(ds, Tag.PerformedProcedureStepDescription);
		this.comments = getString(ds, Tag.CommentsOnThePerformedProcedureStep);
		this.typeDescription = getString(ds, Tag.PerformedProcedureTypeDescription);
		// Each code is taken from its own sequence tag; only what Code.create builds from that
		// sequence is kept.
		this.procedureCode = Code.create(ds, Tag.ProcedureCodeSequence);
		this.discontinuationReasonCode = Code.create(ds, Tag.PerformedProcedureStepDiscontinuationReasonCodeSequence);
	}

	/**
	 * Writes every attribute as Mandatory, the strictest level, unlike the N-CREATE and N-SET
	 * variants below.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(this.stationAETitle,						ds, Tag.PerformedStationAETitle, Type.Mandatory);
		set(this.stationName,						ds, Tag.PerformedStationName, Type.Mandatory);
		set(this.location,								ds, Tag.PerformedLocation, Type.Mandatory);
		set(this.startDate,							ds, Tag.PerformedProcedureStepStartDate, Type.Mandatory);
		set(this.startTime,							ds, Tag.PerformedProcedureStepStartTime, Type.Mandatory);
		set(this.id,									ds, Tag.PerformedProcedureStepID, Type.Mandatory);
		set(this.endDate,								ds, Tag.PerformedProcedureStepEndDate, Type.Mandatory);
		set(this.endTime,								ds, Tag.PerformedProcedureStepEndTime, Type.Mandatory);
		set(this.status,								ds, Tag.PerformedProcedureStepStatus, Type.Mandatory);
		set(this.description,							ds, Tag.PerformedProcedureStepDescription, Type.Mandatory);
		set(this.comments,								ds, Tag.CommentsOnThePerformedProcedureStep, Type.Mandatory);
		set(this.typeDescription,						ds, Tag.PerformedProcedureTypeDescription, Type.Mandatory);
		set(this.procedureCode,						ds, Tag.ProcedureCodeSequence, Type.Mandatory);
		set(this.discontinuationReasonCode,			ds, Tag.PerformedProcedureStepDiscontinuationReasonCodeSequence, Type.Mandatory);
	}

	/**
	 * N-CREATE levels: station AE title, start date and time, ID and status must have values, most
	 * other attributes are written even when empty, and comments are Optional.
	 */
	public void writeToNCreate(Attributes ds) {
		set(this.stationAETitle,						ds, Tag.PerformedStationAETitle, Type.Mandatory);
		set(this.stationName,						ds, Tag.PerformedStationName, Type.MandatoryOrEmpty);
		set(this.location,								ds, Tag.PerformedLocation, Type.MandatoryOrEmpty);
		set(this.startDate,							ds, Tag.PerformedProcedureStepStartDate, Type.Mandatory);
		set(this.startTime,							ds, Tag.PerformedProcedureStepStartTime, Type.Mandatory);
		set(this.id,									ds, Tag.PerformedProcedureStepID, Type.Mandatory);
		set(this.endDate,								ds, Tag.PerformedProcedureStepEndDate, Type.MandatoryOrEmpty);
		set(this.endTime,								ds, Tag.PerformedProcedureStepEndTime, Type.MandatoryOrEmpty);
		set(this.status,								ds, Tag.PerformedProcedureStepStatus, Type.Mandatory);
		set(this.description,							ds, Tag.PerformedProcedureStepDescription, Type.MandatoryOrEmpty);
		set(this.comments,								ds, Tag.CommentsOnThePerformedProcedureStep, Type.Optional);
		set(this.typeDescription,						ds, Tag.PerformedProcedureTypeDescription, Type.MandatoryOrEmpty);
		set(this.procedureCode,						ds, Tag.ProcedureCodeSequence, Type.MandatoryOrEmpty);
		set(this.discontinuationReasonCode,			ds, Tag.PerformedProcedureStepDiscontinuationReasonCodeSequence, Type.MandatoryOrEmpty);
	}

	/**
	 * N-SET writes only the attributes that may change after creation, each as Optional, so a null
	 * field is not forced into the request; station, location, start and ID are never sent here.
	 */
	public void writeToNSet(Attributes ds) {
		set(this.endDate,								ds, Tag.PerformedProcedureStepEndDate, Type.Optional);
		set(this.endTime,								ds, Tag.PerformedProcedureStepEndTime, Type.Optional);
		set(this.status,								ds, Tag.PerformedProcedureStepStatus, Type.Optional);
		set(this.description,							ds, Tag.PerformedProcedureStepDescription, Type.Optional);
		set(this.comments,								ds, Tag.CommentsOnThePerformedProcedureStep, Type.Optional);
		set(this.typeDescription,						ds, Tag.PerformedProcedureTypeDescription, Type.Optional);
		set(this.procedureCode,						ds, Tag.ProcedureCodeSequence, Type.Optional);
		set(this.discontinuationReasonCode,			ds, Tag.PerformedProcedureStepDiscontinuationReasonCodeSequence, Type.Optional);
	}

	/**
	 * Gets further comments relating to the performance of the PPS.
	 * 
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Sets the further comments relating to the performance of the PPS.
	 * 
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Gets the institutional description or classification of the Procedure Step that
	 * was performed.
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the institutional description or classification of the Procedure Step that
	 * was performed.
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the discontinuationReasonCode
	 */
	public Code getDiscontinuationReasonCode() {
		return discontinuationReasonCode;
	}

	/**
	 * @param discontinuationReasonCode
	 *            the discontinuationReasonCode to set
	 */
	public void setDiscontinuationReasonCode(Code discontinuationReasonCode) {
		this.discontinuationReasonCode = discontinuationReasonCode;
	}

	/**
	 * Gets the date at which the performance of the PPS ended.
	 * 
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Sets the date at which the performance of the PPS ended.
	 * 
	 * @param endDate
	 *            the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Gets the time at which the performance of the PPS ended.
	 * 
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Sets the time at which the performance of the PPS ended.
	 * 
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Gets the unique identifier of the PPS.
	 * 
	 * @return the id
	 */
	public String getID() {
		return id;
	}

	/**
	 * Sets the unique identifier of the PPS.
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Gets the location at which the PPS was performed.
	 * 
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the location at which the PPS was performed.
	 * 
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Gets the study exam or procedure inferred by the performance of the
	 * current procedure step.
	 * 
	 * @return the procedureCode
	 */
	public Code getProcedureCode() {
		return procedureCode;
	}

	/**
	 * Sets the study exam or procedure inferred by the performance of the
	 * current procedure step.
	 * 
	 * @param procedureCode
	 *            the procedureCode to set
	 */
	public void setProcedureCode(Code procedureCode) {
		this.procedureCode = procedureCode;
	}

	/**
	 * Gets the date at which the performance of the PPS started.
	 * 
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets the date at which the performance of the PPS started.
	 * 
	 * @param startDate
	 *            the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Gets the time on the Performed Procedure Step Start Date at which the
	 * performance of the PPS started.
	 * 
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Sets the time on the Performed Procedure Step Start Date at which the
	 * performance of the PPS started.
	 * 
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Gets the Application Entity performing the PPS.
	 * 
	 * @return the stationAETitle
	 */
	public String getStationAETitle() {
		return stationAETitle;
	}

	/**
	 * Sets the Application Entity performing the PPS.
	 * 
	 * @param stationAETitle
	 *            the stationAETitle to set
	 */
	public void setStationAETitle(String stationAETitle) {
		this.stationAETitle = stationAETitle;
	}

	/**
	 * Gets the user defined name of the PPS's performing station.
	 * 
	 * @return the stationName
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * Sets the user defined name of the PPS's performing station.
	 * 
	 * @param stationName
	 *            the stationName to set
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * Gets The Status of the PPS.
	 * 
	 * @return the status
	 */
	public ProcedureStepStatus getStatus() {
		return status;
	}

	/**
	 * Sets The Status of the PPS.
	 * 
	 * @param status
	 *            the status to set
	 */
	public void setStatus(ProcedureStepStatus status) {
		this.status = status;
	}

	/**
	 * Gets the description of the type of procedure that was performed.
	 * 
	 * @return the typeDescription
	 */
	public String getTypeDescription() {
		return typeDescription;
	}

	/**
	 * Sets the description of the type of procedure that was performed.
	 * 
	 * @param typeDescription
	 *            the typeDescription to set
	 */
	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}
}
