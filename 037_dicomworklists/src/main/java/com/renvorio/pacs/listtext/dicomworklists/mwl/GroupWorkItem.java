/*
 * Builds one Modality Performed Procedure Step that covers several scheduled items for a single
 * patient. The constructor stores the patient and items, creates one study instance UID and sets
 * study ID "1", then calls init. init copies the patient data into the relationship module and
 * adds one scheduled step attribute per item under the shared study UID. It then takes the station
 * details from the first item and stamps the start with the current time.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ImagingServiceRequestModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RequestedProcedureModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledProcedureStep;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledStepAttribute;

import java.util.Date;
import java.util.List;

import org.dcm4che3.util.UIDUtils;

public class GroupWorkItem extends ModalityWorkItem
{
	/**
	 * Groups the requested procedure, service request and scheduled step modules whose values init
	 * copies into one scheduled step attribute.
	 */
	public static class Item
	{
		protected RequestedProcedureModule requestedProcedure;
		protected ImagingServiceRequestModule imagingServiceRequest;
		protected ScheduledProcedureStep scheduledProcedureStep;

		public Item(RequestedProcedureModule requestedProcedure, ImagingServiceRequestModule imagingServiceRequest, ScheduledProcedureStep scheduledProcedureStep)
		{
			this.requestedProcedure = requestedProcedure;
			this.imagingServiceRequest = imagingServiceRequest;
			this.scheduledProcedureStep = scheduledProcedureStep;
		}
	}

	private IPatientIdentifier patient;

	private List<Item> items;

	private String studyInstanceUID;
	private String studyID;

	public GroupWorkItem(IPatientIdentifier p, List<Item> items)
	{
		super();
		patient = p;
		this.items = items;
		studyInstanceUID = UIDUtils.createUID();
		studyID = "1";
		// init reads patient and items, so it can only run after both are assigned here.
		init();
	}

	@Override
	protected void init()
	{
		Date now = new Date();

		// Modality Performed Procedure Step SOP Class
		mpps.setSOPClassUID("1.2.840.10008.3.1.2.3.3");
		mpps.setSOPInstanceUID(UIDUtils.createUID());

		mpps.getRelationship().setPatientName(patient.getPatientName());
		mpps.getRelationship().setPatientID(patient.getPatientID());
		mpps.getRelationship().setPatientSex(patient.getPatientSex());
		mpps.getRelationship().setPatientBirthDate(patient.getPatientBirthDate());
		mpps.getRelationship().setIssuerOfPatientID(patient.getIssuerOfPatientID());

		// Attributes follow the list order; for example, two items yield two scheduled step
		// attributes that share the same study instance UID.
		for (Item item : items)
		{
			ScheduledStepAttribute ssa = new ScheduledStepAttribute();

			ssa.setAccessionNumber(item.imagingServiceRequest.getAccessionNumber());
			ssa.setFillerOrderNumber(item.imagingServiceRequest.getFillerOrderNumber());
			ssa.setPlacerOrderNumber(item.imagingServiceRequest.getPlacerOrderNumber());

			ssa.setRequestedProcedureID(item.requestedProcedure.getID());
			ssa.setRequestedProcedureDescription(item.requestedProcedure.getDescription());

			ssa.setStudyInstanceUID(studyInstanceUID);
			ssa.setScheduledProcedureStepDescription(item.scheduledProcedureStep.getDescription());
			ssa.setScheduledProcedureStepID(item.scheduledProcedureStep.getID());
			ssa.scheduledProtocol().addAll(item.scheduledProcedureStep.protocols());

			mpps.getRelationship().scheduledStepAttributes().add(ssa);
		}

		// An empty items list makes get(0) throw IndexOutOfBoundsException. Station details of
		// every item after the first are not used.
		ScheduledProcedureStep scheduledProcedureStep = items.get(0).scheduledProcedureStep;
		mpps.getInformation().setStationAETitle(scheduledProcedureStep.getStationAETitle());
		mpps.getInformation().setLocation(scheduledProcedureStep.getLocation());
		mpps.getInformation().setStationName(scheduledProcedureStep.getStationName());

		mpps.getResults().setStudyID(studyID);

		// Start date and start time both come from the single instant taken at the top of init.
		mpps.getInformation().setStartDate(now);
		mpps.getInformation().setStartTime(now);
	}

	private String check(String first, String second)
	{
		if (first == null || first.equals(second))
			return first;
		else
			return null;
	}

}
