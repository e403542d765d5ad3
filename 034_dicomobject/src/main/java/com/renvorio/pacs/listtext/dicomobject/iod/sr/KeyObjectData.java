package com.renvorio.pacs.listtext.dicomobject.iod.sr;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.Content;
import com.renvorio.pacs.listtext.dicomobject.sr.content.ContentTemplate;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentRelationship;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.type.ContinuityOfContent;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Content of a key object selection document (template 2010): the document title, an optional
 * description, the referenced images, composites and waveforms, and the evidence (every referenced
 * object by study and series).
 */
public class KeyObjectData {

	/** Template 2010 "Key Object Selection" of the DCMR mapping resource. */
	private static final ContentTemplate KEY_OBJECT_CONTENT_TEMPLATE = new ContentTemplate("2010", "DCMR");

	protected Code documentTitle;
	protected String description;
	protected Date observationDateTime;
	protected Date contentDateTime;
	/**
	 * The lists are protected and mutable. The subclass fills them when reading a document.
	 */
	protected List<SRReferencedImage> referencedImages = new ArrayList<>();
	protected List<ReferencedSOP> referencedComposites = new ArrayList<>();
	protected List<ReferencedWaveform> referencedWaveforms = new ArrayList<>();
	/** Current requested procedure evidence, one entry per study. */
	protected List<SOPInstanceReference> references = new ArrayList<>();
	protected List<SOPInstanceReference> identicalDocuments = new ArrayList<>();

	public KeyObjectData() {
	}

	public Code getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(Code documentTitle) {
		this.documentTitle = documentTitle;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Written as the "Key Object Description" text item; null writes none.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The content date and time the document is written with; null leaves the document's own.
	 */
	public void setContentDateTime(Date contentDateTime) {
		this.contentDateTime = contentDateTime;
	}

	public void setObservationDateTime(Date observationDateTime) {
		this.observationDateTime = observationDateTime;
	}

	/**
	 * Lists the object as evidence, under its study and series; an object already listed is not
	 * added twice.
	 */
	public void addCurrentEvidenceReference(String classUID, String instanceUID, String seriesUID, String studyUID) {
		// A null study UID never matches, so each call with null adds a new study entry. The same
		// holds for a null series UID and a null instance UID below.
		SOPInstanceReference studyRef = null;
		for (SOPInstanceReference ref : references) {
			if (studyUID != null && studyUID.equals(ref.getStudyInstanceUID())) {
				studyRef = ref;
				break;
			}
		}
		if (studyRef == null) {
			studyRef = new SOPInstanceReference(studyUID);
			references.add(studyRef);
		}
		ReferencedSeries seriesRef = null;
		for (ReferencedSeries rs : studyRef.referencedSeries()) {
			if (seriesUID != null && seriesUID.equals(rs.getSeriesInstanceUID())) {
				seriesRef = rs;
				break;
			}
		}
		if (seriesRef == null) {
			seriesRef = new ReferencedSeries(seriesUID);
			studyRef.addReferencedSeries(seriesRef);
		}
		for (ReferencedSOP sop : seriesRef.referencedSOP()) {
			if (instanceUID != null && instanceUID.equals(sop.getSOPInstanceUID()))
				return;
		}
		seriesRef.addReferencedSOPs(Collections.singletonList(new ReferencedSOP(classUID, instanceUID)));
	}

	/**
	 * Returns the live list.
	 */
	public List<SRReferencedImage> referencedImages() {
		return referencedImages;
	}

	/**
	 * Returns the live list.
	 */
	public List<ReferencedSOP> referencedComposites() {
		return referencedComposites;
	}

	/**
	 * Returns the live list.
	 */
	public List<ReferencedWaveform> referencedWaveforms() {
		return referencedWaveforms;
	}

	/**
	 * Returns the live list.
	 */
	public List<SOPInstanceReference> identicalDocuments() {
		return identicalDocuments;
	}

	/**
	 * A new key object selection document holding this content; null when the document cannot be
	 * created (the information object factory knows no KO).
	 */
	public KeyObjectSelectionDocumentInformationObject toInformationObject() {
		// The list contents go into the new document as they are; nothing is checked first.
		KeyObjectSelectionDocumentInformationObject kosdio = KeyObjectSelectionDocumentInformationObject.createInstance();
		if (kosdio == null)
			return null;
		toKeyObjectSelectionDocumentInformationObject(kosdio);
		return kosdio;
	}

	/**
	 * Writes the content tree, the evidence and the identical documents into the document,
	 * replacing what it held.
	 */
	public void toKeyObjectSelectionDocumentInformationObject(KeyObjectSelectionDocumentInformationObject kosdio) {
		DocumentContent.ContainerContent root = new DocumentContent.ContainerContent(documentTitle, ContinuityOfContent.Separate);
		root.setContentTemplate(KEY_OBJECT_CONTENT_TEMPLATE);
		DocumentRelationship relationship = new DocumentRelationship();
		relationship.setObservationDateTime(observationDateTime);
		List<Content> items = relationship.content();
		// Item order is description, images, composites, then waveforms. Reading the document back
		// restores each list in its own order.
		if (description != null)
			items.add(new Content(RelationshipType.Contains, new DocumentContent.TextContent(Code.KeyObjectDescription, description), null));
		for (SRReferencedImage ri : referencedImages)
			items.add(new Content(RelationshipType.Contains, new DocumentContent.ImageContent(ri), null));
		for (ReferencedSOP rs : referencedComposites)
			items.add(new Content(RelationshipType.Contains, new DocumentContent.CompositeContent(rs), null));
		for (ReferencedWaveform rw : referencedWaveforms)
			items.add(new Content(RelationshipType.Contains, new DocumentContent.WaveformContent(rw), null));

		SRDocumentContentModule content = kosdio.getModuleCreate(SRDocumentContentModule.class);
		content.setDocumentContent(root);
		content.setDocumentRelationship(relationship);

		KeyObjectDocumentModule document = kosdio.getModuleCreate(KeyObjectDocumentModule.class);
		// Date and time both come from the same Date value.
		if (contentDateTime != null) {
			document.setContentDate(contentDateTime);
			document.setContentTime(contentDateTime);
		}
		// The list is copied before the document's list is cleared. If both were the same list,
		// clearing would otherwise empty the source first. The same applies to the identical
		// documents below.
		List<SOPInstanceReference> evidence = new ArrayList<>(references);
		document.currentRequestedProcedureEvidences().clear();
		document.currentRequestedProcedureEvidences().addAll(evidence);
		List<SOPInstanceReference> identical = new ArrayList<>(identicalDocuments);
		document.identicalDocuments().clear();
		document.identicalDocuments().addAll(identical);
	}
}
