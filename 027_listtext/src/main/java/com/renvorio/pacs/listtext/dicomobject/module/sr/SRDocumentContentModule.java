/*
 * Reads and writes the root content item of a structured report and its relationships at the top
 * level of a dataset. readFrom parses both from the same attributes, and writeTo puts them back in
 * the same order. The module is recognised by the presence of a Value Type attribute.
 */
package com.renvorio.pacs.listtext.dicomobject.module.sr;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentRelationship;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * SR Document Content Module: the root content item (usually a container) and its relationships
 * (observation date/time and the content sequence), both written flat into the dataset.
 */
public class SRDocumentContentModule extends AbstractModule {

	private DocumentContent documentContent;
	private DocumentRelationship documentRelationship;

	public SRDocumentContentModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		// Makes no check, so the module counts as valid even when both parts are null.
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Only Value Type decides, so a dataset that lacks it is not seen as holding this module,
		// whatever else it contains.
		return ds.contains(Tag.ValueType);
	}

	@Override
	public void readFrom(Attributes ds) {
		documentContent = DocumentContent.create(ds);
		// Reads from the same dataset as the content item, because both are stored flat and not in
		// a nested item.
		documentRelationship = DocumentRelationship.create(ds);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(documentContent, ds);
		set(documentRelationship, ds);
	}

	public DocumentContent getDocumentContent() {
		return documentContent;
	}

	public void setDocumentContent(DocumentContent documentContent) {
		this.documentContent = documentContent;
	}

	public DocumentRelationship getDocumentRelationship() {
		return documentRelationship;
	}

	public void setDocumentRelationship(DocumentRelationship documentRelationship) {
		this.documentRelationship = documentRelationship;
	}
}
