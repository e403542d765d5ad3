/*
 * Command message that launches a named workflow with a list of files plus patient and study
 * details, all kept in final fields.
 */
package com.renvorio.pacs.listtext.base;

import com.renvorio.integration.messages.AbstractCommandMessage;

import java.util.Collections;
import java.util.List;

/**
 * launches workflows
 *
 *
 */
public class StartWorkflow extends AbstractCommandMessage
{
	public final String workflowName;
	public final List<String> files;
	public final String patientName;
	public final String patientID;
	public final String issuerOfPatientID;
	public final String patientSex;
	public final String patientBirthdate;
	public final String accessionNo;
	public final String studyInstanceUID;

	public StartWorkflow(String workflowName, List<String> files, String patientName, String patientID, String issuerOfPatientID,
						 String patientSex, String patientBirthdate, String accessionNo, String studyInstanceUID)
	{
		// an empty workflow name is treated like no name
		if (workflowName != null && workflowName.length() == 0)
			workflowName = null;
		this.workflowName = workflowName;

		// The unmodifiable wrapper is a view, not a copy. Callers can't change the list through
		// it, but later changes to the caller's list still show.
		if (files != null)
			this.files = Collections.unmodifiableList(files);
		else
			this.files = null;

		// The remaining details are stored as passed. Any of them may be null or empty.
		this.patientID = patientID;
		this.patientName = patientName;
		this.issuerOfPatientID = issuerOfPatientID;
		this.patientSex = patientSex;
		this.patientBirthdate = patientBirthdate;
		this.accessionNo = accessionNo;
		this.studyInstanceUID = studyInstanceUID;
	}
}
