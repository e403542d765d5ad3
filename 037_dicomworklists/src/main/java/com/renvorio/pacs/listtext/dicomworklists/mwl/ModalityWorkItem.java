/*
 * Abstract base for one modality work item. It owns an MPPS object that subclasses fill in through
 * init, and its setters and list accessors write straight into the MPPS information, results,
 * billing and dose modules. Operator names, operator identifications and the protocol name are
 * kept in their own fields, outside the MPPS. The DICOM node set here tells
 * ModalityWorkItemManager which peer receives the step.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.BillingAndMaterialManagementCodeModule;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.PerformedSeries;
import com.renvorio.pacs.listtext.dicomobject.module.mwl.RadiationDoseModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.Protocol;
import com.renvorio.pacs.listtext.dicomobject.mwl.MPPS;
import com.renvorio.pacs.listtext.dicomobject.type.ProcedureStepStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ModalityWorkItem
{
	/**
	 * Stays null until setDicomNode is called. The manager builds its cache key from this value.
	 */
	private IDicomNode dicomNode;

	/**
	 * Modality Performed Procedure Step: This is the object that needs
	 * initialization
	 */
	protected MPPS mpps = new MPPS();

	/**
	 * The following can either be put inside a PerformedSeries, or directly
	 * into the MPPS.
	 */
	protected List<PersonIdentification> operatorsIdentification = new ArrayList<PersonIdentification>();
	/**
	 * The following can either be put inside a PerformedSeries, or directly
	 * into the MPPS.
	 */
	protected List<String> operatorNames = new ArrayList<String>();

	/**
	 * The following can either be put inside a PerformedSeries, or directly
	 * into the MPPS.
	 */
	protected String protocolName;

	public IDicomNode getDicomNode()
	{
		return dicomNode;
	}

	public void setDicomNode(IDicomNode dicomNode)
	{
		this.dicomNode = dicomNode;
	}

	/**
	 * Subclasses call it themselves once their own fields are set; nothing in this class calls it.
	 */
	protected abstract void init();

	public MPPS getPerformedProcedureStep()
	{
		return mpps;
	}

	public List<PerformedSeries> performedSeries()
	{
		return mpps.getResults().performedSeries();
	}

	public List<Protocol> performedProtocols()
	{
		return mpps.getResults().performedProtocol();
	}

	public BillingAndMaterialManagementCodeModule getBilling()
	{
		return mpps.getBilling();
	}

	public RadiationDoseModule getRadiationDose()
	{
		return mpps.getRadiationDose();
	}

	/**
	 * One Date fills both the start date and the start time; setEnd does the same for the end
	 * pair.
	 */
	public void setStart(Date date)
	{
		mpps.getInformation().setStartDate(date);
		mpps.getInformation().setStartTime(date);
	}

	public void setEnd(Date date)
	{
		mpps.getInformation().setEndDate(date);
		mpps.getInformation().setEndTime(date);
	}

	public void setComments(String comments)
	{
		mpps.getInformation().setComments(comments);
	}

	public void setDescription(String description)
	{
		mpps.getInformation().setDescription(description);
	}

	public void setTypeDescription(String description)
	{
		mpps.getInformation().setTypeDescription(description);
	}

	public void setProcedure(Code procedure)
	{
		mpps.getInformation().setProcedureCode(procedure);
	}

	/**
	 * Clears any reason left by an earlier discontinue, so a step that was discontinued and then
	 * completed carries no reason code.
	 */
	public void complete()
	{
		mpps.getInformation().setStatus(ProcedureStepStatus.Completed);
		mpps.getInformation().setDiscontinuationReasonCode(null);
	}

	/**
	 * Passing null sets the Discontinued status with no reason code.
	 */
	public void discontinue(Code reason)
	{
		mpps.getInformation().setStatus(ProcedureStepStatus.Discontinued);
		mpps.getInformation().setDiscontinuationReasonCode(reason);
	}

	public void setProtocolName(String protocolName)
	{
		this.protocolName = protocolName;
	}

	/**
	 * Returns the field's own list, so items the caller adds stay on this work item.
	 */
	public List<String> operatorNames()
	{
		return operatorNames;
	}

	public List<PersonIdentification> operatorsIdentification()
	{
		return operatorsIdentification;
	}

	public String getProtocolName()
	{
		return protocolName;
	}

	/**
	 * Copies the operators, performing physicians, protocol name, series description and series
	 * instance UID from the series module into a new PerformedSeries. The result is not added to
	 * the MPPS, so the caller must add it, for example through performedSeries().
	 */
	public PerformedSeries createPerformedSeries(GeneralSeriesModule gsm)
	{
		PerformedSeries ps = new PerformedSeries();

		ps.operatorsName().addAll(gsm.operatorName());
		ps.operatorsIdentification().addAll(gsm.operatorIdentification());
		ps.performingPhysiciansName().addAll(gsm.performingPhysicianName());
		ps.performingPhysicianIdentification().addAll(gsm.performingPhysicianIdentification());

		ps.setProtocolName(gsm.getProtocolName());
		ps.setSeriesDescription(gsm.getSeriesDescription());
		ps.setSeriesInstanceUID(gsm.getSeriesInstanceUID());

		return ps;
	}

}
