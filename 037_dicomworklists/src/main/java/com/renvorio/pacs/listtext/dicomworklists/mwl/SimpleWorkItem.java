/*
 * Builds a Modality Performed Procedure Step record from one patient, one requested procedure, one
 * scheduled step and one imaging service request. The constructor stores the four inputs and then
 * calls init(). init() copies the patient and visit identifiers, order numbers, procedure and step
 * details and protocols into the inherited mpps object. It also gives the record a fresh instance
 * UID and sets its start date and time to the moment of construction.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ImagingServiceRequestModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RequestedProcedureModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledProcedureStep;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.ScheduledStepAttribute;

import java.util.Date;

import org.dcm4che3.util.UIDUtils;

public class SimpleWorkItem extends ModalityWorkItem {
	private RequestedProcedureModule requestedProcedure;
	private ImagingServiceRequestModule imagingServiceRequest;
	private ScheduledProcedureStep scheduledProcedureStep;
	private IPatientIdentifier patient;

	public SimpleWorkItem(IPatientIdentifier patientIdentifier,
			RequestedProcedureModule procedure, ScheduledProcedureStep step,
			ImagingServiceRequestModule request) {
		this.patient = patientIdentifier;
		this.requestedProcedure = procedure;
		this.scheduledProcedureStep = step;
		this.imagingServiceRequest = request;

		// init() reads all four fields, so it must run after they are assigned; a null argument
		// fails in init() with a NullPointerException.
		init();
	}

	@Override
	protected void init() {
		// One Date is taken up front and used for both the start date and the start time, so the
		// two values come from the same instant.
		Date now = new Date();

		// Modality Performed Procedure Step SOP Class
		mpps.setSOPClassUID("1.2.840.10008.3.1.2.3.3");
		// A new UID is generated on each call, so two items built from identical inputs still get
		// distinct instance UIDs.
		mpps.setSOPInstanceUID(UIDUtils.createUID());

		// Initialize from patient (PATIENT)
		mpps.getRelationship().setPatientName(patient.getPatientName());
		mpps.getRelationship().setPatientID(patient.getPatientID());
		mpps.getRelationship().setPatientSex(patient.getPatientSex());
		mpps.getRelationship().setPatientBirthDate(
				patient.getPatientBirthDate());
		mpps.getRelationship().setIssuerOfPatientID(
				patient.getIssuerOfPatientID());

		// Setup mpps relationship (VISIT)
		mpps.getRelationship().setAdmissionID(
				imagingServiceRequest.getAdmissionID());
		mpps.getRelationship().setIssuerOfAdmissionID(
				imagingServiceRequest.getIssuerOfAdmissionID());

		// Setup scheduled step attribute (STUDY)
		ScheduledStepAttribute ssa = new ScheduledStepAttribute();
		ssa.setAccessionNumber(imagingServiceRequest.getAccessionNumber());
		ssa.setFillerOrderNumber(imagingServiceRequest.getFillerOrderNumber());
		ssa.setPlacerOrderNumber(imagingServiceRequest.getPlacerOrderNumber());

		// Only the first referenced study is carried over; an empty list leaves it unset rather
		// than failing on get(0).
		if (!requestedProcedure.referencededStudies().isEmpty())
			ssa.setReferencedStudy(requestedProcedure
					.referencededStudies().get(0));

		ssa.setRequestedProcedureID(requestedProcedure.getID());
		ssa.setRequestedProcedureCode(requestedProcedure.getCode());
		ssa.setRequestedProcedureDescription(requestedProcedure
				.getDescription());
		ssa.setStudyInstanceUID(requestedProcedure.getStudyInstanceUID());

		ssa.setScheduledProcedureStepDescription(scheduledProcedureStep
				.getDescription());
		ssa.setScheduledProcedureStepID(scheduledProcedureStep.getID());

		// The same protocols are also added to the performed protocols below, so scheduled and
		// performed protocols start out identical.
		ssa.scheduledProtocol().addAll(scheduledProcedureStep.protocols());

		mpps.getRelationship().scheduledStepAttributes().add(ssa);

		// Setup [mpps information]
		mpps.getInformation().setID("1");
		mpps.getInformation().setStationAETitle(
				scheduledProcedureStep.getStationAETitle());
		mpps.getInformation().setLocation(scheduledProcedureStep.getLocation());
		mpps.getInformation().setStationName(
				scheduledProcedureStep.getStationName());
		mpps.getInformation().setProcedureCode(requestedProcedure.getCode());

		// Setup [mpps results]
		mpps.getResults().setStudyID(requestedProcedure.getID());
		mpps.getResults().performedProtocol()
				.addAll(scheduledProcedureStep.protocols());

		mpps.getInformation().setStartDate(now);
		mpps.getInformation().setStartTime(now);
	}
}
