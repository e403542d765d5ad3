/*
 * Models one structured report content item: a relationship type plus either its own document
 * content and relationship, or a reference to another item given as an array of integers. The
 * private dataset constructor, reached through create and createList, reads all four parts.
 * toDataset builds a fresh Attributes and always writes the relationship type. It then writes
 * either the content and relationship or only the referenced identifier, depending on whether that
 * identifier is null.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class Content extends AbstractDatasetSource {

	private DocumentContent documentContent;

	private DocumentRelationship documentRelationship;

	private RelationshipType relationshipType;

	/**
	 * When non-null, this makes the item by-reference: toDataset writes it and skips
	 * documentContent and documentRelationship even if they are set.
	 */
	private int[] referencedContentItemIdentifier;

	public Content() {
	}

	public Content(RelationshipType relationshipType, DocumentContent content, DocumentRelationship relationship) {
		super();
		this.relationshipType = relationshipType;
		this.documentContent = content;
		this.documentRelationship = relationship;
	}

	/**
	 * Content and relationship stay null, so the item is written by reference only.
	 */
	public Content(RelationshipType relationshipType, int[] referencedContentItemIdentifier) {
		super();
		this.relationshipType = relationshipType;
		this.referencedContentItemIdentifier = referencedContentItemIdentifier;
	}

	/**
	 * If the identifier passed here is non-null, toDataset ignores the content and relationship.
	 */
	public Content(RelationshipType relationshipType, DocumentContent content, DocumentRelationship relationship, int[] referencedContentItemIdentifier) {
		super();
		this.relationshipType = relationshipType;
		this.documentContent = content;
		this.documentRelationship = relationship;
		this.referencedContentItemIdentifier = referencedContentItemIdentifier;
	}


	/**
	 * Reads all four parts whether or not the item is by-reference. It is reached only from
	 * create, after RelationshipType has been checked as present.
	 */
	private Content(Attributes ds) {
		relationshipType = RelationshipType.get(getString(ds, Tag.RelationshipType));
		documentContent = DocumentContent.create(ds);
		documentRelationship = DocumentRelationship.create(ds);
		referencedContentItemIdentifier = getIntegers(ds, Tag.ReferencedContentItemIdentifier);
	}


	/**
	 * Each call returns a new dataset, and RelationshipType is written as Mandatory in both the
	 * content and the by-reference case.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();

		set(relationshipType, ds, Tag.RelationshipType, DatasetAccessor.Type.Mandatory);

		// a by-reference item carries only the referenced identifier, not its own content
		if(this.referencedContentItemIdentifier == null) {
			set(this.documentContent, ds);
			set(this.documentRelationship, ds);
		} else {
			set(this.referencedContentItemIdentifier, ds, Tag.ReferencedContentItemIdentifier, DatasetAccessor.Type.Mandatory);
		}
		return ds;
	}

	public static Content create(Attributes ds) {
		if (ds == null) return null;
		if (!ds.contains(Tag.RelationshipType)) return null; //not a valid SR content item
		return new Content(ds);
	}

	/**
	 * ds must be non-null. The returned list is empty rather than null when the sequence is
	 * absent, and items that create rejects are dropped, so a three-item sequence whose middle
	 * item lacks RelationshipType gives a list of two.
	 */
	public static List<Content> createList(Attributes ds, int tag) {
		List<Content> l = new ArrayList<Content>();
		Sequence de = ds.getSequence(tag);
		if (de == null) return l;
		Content e;
		for(int i=0; i<de.size(); i++) {
			e = Content.create(de.get(i));
			if (e != null) l.add(e);
		}
		return l;
	}


	public DocumentContent getDocumentContent() {
		return documentContent;
	}

	public DocumentRelationship getDocumentRelationship() {
		return documentRelationship;
	}

	public int[] getReferencedContentItemIdentifier() {
		return referencedContentItemIdentifier;
	}

	public RelationshipType getRelationshipType() {
		return relationshipType;
	}

	public void setDocumentContent(DocumentContent documentContent) {
		this.documentContent = documentContent;
	}

	public void setDocumentRelationship(DocumentRelationship documentRelationship) {
		this.documentRelationship = documentRelationship;
	}

	public void setReferencedContentItemIdentifier(int[] referencedContentItemIdentifier) {
		this.referencedContentItemIdentifier = referencedContentItemIdentifier;
	}

	public void setRelationshipType(RelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

}
