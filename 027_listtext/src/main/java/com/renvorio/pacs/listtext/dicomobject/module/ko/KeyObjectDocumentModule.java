/*
 * Carries the Key Object Document Module between a dcm4che dataset and its fields. readFrom
 * replaces every field with what the dataset holds, including new reference lists built by
 * SOPInstanceReference.createList for the evidence and identical documents sequences. writeTo sets
 * the fields back with their requirement types. The two list accessors hand out the stored lists,
 * so callers add references to them directly before calling writeTo.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ko;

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
 * Key Object Document Module: instance number, content date and time, the evidence (every object
 * the document references, by study and series) and the identical documents in other studies.
 */
public class KeyObjectDocumentModule extends AbstractModule {

	private Integer instanceNumber;
	private Date contentDate;
	private Date contentTime;
	/**
	 * Both lists start empty so the accessors work on a new module. readFrom replaces both lists,
	 * so references added before a read are dropped.
	 */
	private List<SOPInstanceReference> currentRequestedProcedureEvidences = new ArrayList<SOPInstanceReference>();
	private List<SOPInstanceReference> identicalDocuments = new ArrayList<SOPInstanceReference>();

	public KeyObjectDocumentModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		// No checks are made; every state counts as valid, even one without content date or
		// evidence.
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// The module is detected by the evidence sequence alone; instance number and content date
		// are not looked at.
		return ds.contains(Tag.CurrentRequestedProcedureEvidenceSequence);
	}

	@Override
	public void readFrom(Attributes ds) {
		instanceNumber = getInteger(ds, Tag.InstanceNumber);
		contentDate = getDate(ds, Tag.ContentDate);
		// Content Time is also read with getDate and kept as a Date of its own, separate from
		// Content Date.
		contentTime = getDate(ds, Tag.ContentTime);
		currentRequestedProcedureEvidences = SOPInstanceReference.createList(ds, Tag.CurrentRequestedProcedureEvidenceSequence);
		identicalDocuments = SOPInstanceReference.createList(ds, Tag.IdenticalDocumentsSequence);
	}

	/**
	 * Instance number 1 is written when none was read or set.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(instanceNumber == null ? Integer.valueOf(1) : instanceNumber, ds, Tag.InstanceNumber, Type.Mandatory);
		set(contentDate, ds, Tag.ContentDate, Type.Mandatory);
		set(contentTime, ds, Tag.ContentTime, Type.Mandatory);
		set(currentRequestedProcedureEvidences, ds, Tag.CurrentRequestedProcedureEvidenceSequence, Type.Mandatory);
		set(identicalDocuments, ds, Tag.IdenticalDocumentsSequence, Type.ConditionalMandatory);
	}

	/**
	 * Null is accepted; writeTo then writes instance number 1.
	 */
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

	/**
	 * Returns the live list.
	 */
	public List<SOPInstanceReference> currentRequestedProcedureEvidences() {
		return currentRequestedProcedureEvidences;
	}

	/**
	 * Returns the live list.
	 */
	public List<SOPInstanceReference> identicalDocuments() {
		return identicalDocuments;
	}
}
