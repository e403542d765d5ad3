/*
 * Fills the key object fields inherited from KeyObjectData from a key object selection document,
 * and adds further references one at a time. The constructor reads the SR content tree for title,
 * observation time, referenced objects and description, then the key object document module for
 * evidence and identical documents; a missing module or part leaves those fields at their
 * defaults. insertReference adds to both the content references and the evidence.
 */
package com.renvorio.pacs.listtext.dicomobject.iod.sr;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.Content;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentRelationship;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;

/**
 * Key object content read from, and written back to, a key object selection document.
 */
public class KeyObject extends KeyObjectData {

	/**
	 * Reads title, description, observation time, referenced objects, evidence and identical
	 * documents from the document.
	 */
	public KeyObject(KeyObjectSelectionDocumentInformationObject kosdio) {
		SRDocumentContentModule content = kosdio.getModule(SRDocumentContentModule.class);
		if (content != null) {
			DocumentContent root = content.getDocumentContent();
			// Only the root's concept name becomes the title; without a root the title stays null.
			if (root != null)
				documentTitle = root.getConceptName();
			DocumentRelationship relationship = content.getDocumentRelationship();
			if (relationship != null) {
				observationDateTime = relationship.getObservationDateTime();
				// Only the items directly under the root relationship are read, and each lands in
				// at most one list by its content type.
				for (Content c : relationship.content()) {
					DocumentContent dc = c.getDocumentContent();
					if (dc instanceof DocumentContent.ImageContent) {
						referencedImages.add(((DocumentContent.ImageContent) dc).getReferencedImage());
					} else if (dc instanceof DocumentContent.CompositeContent) {
						referencedComposites.add(((DocumentContent.CompositeContent) dc).getReferencedSOP());
					} else if (dc instanceof DocumentContent.WaveformContent) {
						referencedWaveforms.add(((DocumentContent.WaveformContent) dc).getReferencedWaveform());
					} else if (dc instanceof DocumentContent.TextContent && Code.KeyObjectDescription.equals(dc.getConceptName())) {
						description = ((DocumentContent.TextContent) dc).getTextValue();
					}
				}
			}
		}
		KeyObjectDocumentModule document = kosdio.getModule(KeyObjectDocumentModule.class);
		if (document != null) {
			references.addAll(document.currentRequestedProcedureEvidences());
			identicalDocuments.addAll(document.identicalDocuments());
		}
	}

	/**
	 * Adds the object as image, waveform or composite reference, by its SOP class, and lists it as
	 * evidence. Frames (images) or channels (waveforms) may be null.
	 */
	public void insertReference(String classUID, String instanceUID, String seriesUID, String studyUID, int[] frames) {
		// The SOP class picks the list: image classes first, then waveform classes, anything else
		// is a plain composite reference.
		if (UIDUtilities.isType(classUID, UIDType.Image)) {
			referencedImages.add(new SRReferencedImage(classUID, instanceUID, frames));
		} else if (UIDUtilities.isType(classUID, UIDType.Waveform)) {
			referencedWaveforms.add(new ReferencedWaveform(classUID, instanceUID, frames));
		} else {
			referencedComposites.add(new ReferencedSOP(classUID, instanceUID));
		}
		// The content lists take duplicates, but the evidence skips an instance already listed
		// under the same study and series.
		addCurrentEvidenceReference(classUID, instanceUID, seriesUID, studyUID);
	}
}
