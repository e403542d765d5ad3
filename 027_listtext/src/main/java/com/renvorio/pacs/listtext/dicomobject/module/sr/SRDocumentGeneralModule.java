/*
 * Carries the report-level attributes of a structured report: numbering, content timestamp,
 * completion and verification state, and two lists of referenced instances. readFrom replaces
 * every field from the dataset. writeTo puts them all back and fills in default flags when none
 * are held. containsModule looks only at the two flags, so a dataset is taken to hold this module
 * as soon as either one is present.
 */
package com.renvorio.pacs.listtext.dicomobject.module.sr;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * SR Document General Module: instance number, content date and time, completion and verification
 * flags and the evidence and identical-document references.
 */
public class SRDocumentGeneralModule extends AbstractModule {

	/**
	 * Boxed so that null stands for a missing value.
	 */
	private Integer instanceNumber;
	private Date contentDate;
	private Date contentTime;
	private String completionFlag;
	private String verificationFlag;
	/**
	 * Starts as an empty list so that a module built with only the constructor can be filled
	 * through the accessor; readFrom swaps in a new list object.
	 */
	private List<SOPInstanceReference> currentRequestedProcedureEvidences = new ArrayList<SOPInstanceReference>();
	private List<SOPInstanceReference> identicalDocuments = new ArrayList<SOPInstanceReference>();

	public SRDocumentGeneralModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Instance number and content date or time play no part in detection.
		return ds.contains(Tag.CompletionFlag) || ds.contains(Tag.VerificationFlag);
	}

	@Override
	public void readFrom(Attributes ds) {
		instanceNumber = getInteger(ds, Tag.InstanceNumber);
		contentDate = getDate(ds, Tag.ContentDate);
		// Content Time is also read into a Date, by the same helper used for Content Date.
		contentTime = getDate(ds, Tag.ContentTime);
		completionFlag = getString(ds, Tag.CompletionFlag);
		verificationFlag = getString(ds, Tag.VerificationFlag);
		currentRequestedProcedureEvidences = SOPInstanceReference.createList(ds, Tag.CurrentRequestedProcedureEvidenceSequence);
		identicalDocuments = SOPInstanceReference.createList(ds, Tag.IdenticalDocumentsSequence);
	}

	/**
	 * A new document is written as PARTIAL and UNVERIFIED unless the flags were read or set.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(instanceNumber, ds, Tag.InstanceNumber, Type.Mandatory);
		set(contentDate, ds, Tag.ContentDate, Type.Mandatory);
		set(contentTime, ds, Tag.ContentTime, Type.Mandatory);
		set(completionFlag == null ? "PARTIAL" : completionFlag, ds, Tag.CompletionFlag, Type.Mandatory);
		set(verificationFlag == null ? "UNVERIFIED" : verificationFlag, ds, Tag.VerificationFlag, Type.Mandatory);
		set(currentRequestedProcedureEvidences, ds, Tag.CurrentRequestedProcedureEvidenceSequence, Type.ConditionalMandatory);
		set(identicalDocuments, ds, Tag.IdenticalDocumentsSequence, Type.ConditionalMandatory);
	}

	public void setInstanceNumber(Integer instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	public Date getContentDate() {
		return contentDate;
	}

	public void setContentDate(Date contentDate) {
		this.contentDate = contentDate;
	}

	public Date getContentTime() {
		return contentTime;
	}

	public void setContentTime(Date contentTime) {
		this.contentTime = contentTime;
	}

	public void setCompletionFlag(String completionFlag) {
		this.completionFlag = completionFlag;
	}

	public void setVerificationFlag(String verificationFlag) {
		this.verificationFlag = verificationFlag;
	}

	/**
	 * Returns the live list.
	 */
	public List<SOPInstanceReference> currentRequestedProcedureEvidences() {
		// readFrom replaces this list with a new object, so a reference taken before a read no
		// longer reflects the module afterwards.
		return currentRequestedProcedureEvidences;
	}

	/**
	 * Returns the live list.
	 */
	public List<SOPInstanceReference> identicalDocuments() {
		return identicalDocuments;
	}
}
