/*
 * Extends the key image object so that a saved session travels inside the key object dataset. The
 * constructors take the session bytes and, optionally, the patient key from an existing dataset.
 * Setters then supply the ordering, key image UIDs, snapshot information, 4D data, extensions and
 * study container. toDataset writes all of them into the dataset built by the superclass. Snapshot
 * information must be set before toDataset is called, and so must the study container when the
 * dataset has evidence items.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.impaxee.hanging.IHangingSessionExtension;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.keyimages.KeyImageObject;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectSelectionDocumentInformationObject;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IStudyData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Key object whose session bytes, ordering, snapshot information and 4D data are stored in private
 * DORDAREX group 0029 elements.
 */
public class SessionKeyObject extends KeyImageObject {
	private byte[] sessionData;
	private String patientKeyIftemporaryMerged;
	private SessionStudyOrdering studyOrdering;
	private String[] sessionKeyImageSOPInstanceUIDs;
	private Collection<Session4DInfo> fourDInfos = Collections.<Session4DInfo>emptyList();
	private IStudyContainer studyContainer;
	private List<SessionSnapshotInformation> sessionSnapshotInformation;
	private List<IHangingSessionExtension> extensions;
	
	public SessionKeyObject(KeyObjectSelectionDocumentInformationObject kosdo, byte[] sessionData, String patientKeyIftemporaryMerged, IStudyContainer studyContainer) {
		super(kosdo, CodeDictionary.KeyObjectSelectionDocumentTitle.JVisionSession);
		// Content date and time are set to the moment of construction.
		setContentDateTime(new Date());
		
		this.sessionData = sessionData;
		this.patientKeyIftemporaryMerged = patientKeyIftemporaryMerged;
		this.studyContainer = studyContainer;
	}
	
	public SessionKeyObject(KeyObjectSelectionDocumentInformationObject kosdo, byte[] sessionData, Attributes sessionDataset) {
		// Takes the patient key from the private element 0x00290053 of the given dataset; the
		// study container stays null until setStudyContainer is called.
		this(kosdo, sessionData, sessionDataset.getString("DORDAREX", 0x00290053), null);
	}
	
	@Override
	public Attributes toDataset(IKeyObjectData kod) {
		Attributes ds = super.toDataset(kod);
		// Manufacturer, model name and software version come from Product and overwrite whatever
		// the superclass set.
		ds.setString(Tag.Manufacturer, VR.LO, Product.getProductVendor());
		ds.setString(Tag.ManufacturerModelName, VR.LO, Product.getProductName());
		ds.setString(Tag.SoftwareVersions, VR.LO, Product.getVersionString());

		// Session bytes go to 0x00290052 as OB; the patient key is written only when present.
		ds.setBytes("DORDAREX", 0x00290052, VR.OB, sessionData);		
		if(patientKeyIftemporaryMerged != null) {
			ds.setString("DORDAREX", 0x00290053, VR.LO, patientKeyIftemporaryMerged);
		}
		if(studyOrdering != null) {
			studyOrdering.writeTo(ds);
		}
		ds.setString("DORDAREX", 0x00290062, VR.UI, sessionKeyImageSOPInstanceUIDs);
		
		// The snapshot sequence is always created, sized to the list, so the list must be set
		// before this call.
		Sequence snapshotSequence = ds.ensureSequence("DORDAREX", 0x00290055, sessionSnapshotInformation.size());
		for (SessionSnapshotInformation info : sessionSnapshotInformation) {
			snapshotSequence.add(info.toDataset());
		}
		// The 4D sequence is written only when there is 4D data; the default is an empty list.
		if (!fourDInfos.isEmpty()) {
			Sequence fourDseq = ds.ensureSequence("DORDAREX", 0x00290057, fourDInfos.size());
			for (Session4DInfo info : fourDInfos) {
				fourDseq.add(info.toDataset());
			}
		}
		// Each evidence item gets a flag at 0x00290059, which is "true" only when every study in
		// the group for that item's study UID is complete.
		Sequence sequence = ds.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
		if (sequence!=null) {
			for(Attributes el : sequence) {
				String studyUID = el.getString(Tag.StudyInstanceUID);
				IStudyDataGroup study = studyContainer.getPatientRepresentation().findStudyGroupForStudyInstanceUID(studyUID);
				el.setString("DORDAREX", 0x00290059, VR.SH, Boolean.toString(isStudyGroupComplete(study)));
			}
		}
		if(extensions != null) {
			for (IHangingSessionExtension extension : extensions) {
				extension.writeTo(ds);
			}
		}
		return ds;
	}

		public byte[] getSessionData() {
			return sessionData;
		}
	
		public void setSessionData(byte[] sessionData) {
			this.sessionData = sessionData;
		}
	
		/**
		 * On IOException the error is logged and the previous session bytes are kept.
		 */
		public void setSessionData(Attributes ds) {
			try {
				this.sessionData = ds.getBytes("DORDAREX", 0x00290052);
			} catch (IOException e) {
				ALogger.getLogger(SessionKeyObject.class).error("Bulk error data", e);
			}
		}

		void set4DInformation(Collection<Session4DInfo> infos) {
			fourDInfos = infos;
		}
		
		void setPatientKeyIfTemporaryMerged(String patientKeyIfTemporaryMerged) {
			// A null key is ignored, so this setter never clears an existing key.
			if(patientKeyIfTemporaryMerged!=null) {
				this.patientKeyIftemporaryMerged = patientKeyIfTemporaryMerged;
			}
		}
		
		/**
		 * An empty group counts as complete.
		 */
		private static boolean isStudyGroupComplete(IStudyDataGroup group) {
			for (IStudyData study : group.getStudies()) {
				if (!study.isStudyComplete()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Clears all references from the object.
		 */
		public void clearReferences() {
			// Each reference list is replaced by a new empty list rather than cleared, and the
			// evidence list of the underlying document is emptied.
			referencedComposites = new ArrayList<>();
			referencedImages = new ArrayList<>();
			referencedWaveforms = new ArrayList<>();
			references = new ArrayList<>();
			kosdio.getKeyObjectDocument().currentRequestedProcedureEvidences().clear();
		}

		SessionStudyOrdering getStudyOrdering() {
			return studyOrdering;
		}

		public void setStudyContainer(IStudyContainer studyContainer) {
			this.studyContainer = studyContainer;
		}
		
		public void setStudyOrdering(SessionStudyOrdering studyOrdering) {
			this.studyOrdering = studyOrdering;
		}

		String[] getSessionKeyImageSOPInstanceUIDs() {
			if(sessionKeyImageSOPInstanceUIDs == null) {
				return null;
			}
			// Returns a copy so callers cannot change the stored array; returns null when none
			// were set.
			return Arrays.copyOf(sessionKeyImageSOPInstanceUIDs, sessionKeyImageSOPInstanceUIDs.length);
		}

		void setSessionKeyObjectSOPInstanceUIDs(String[] sopInstanceUIDs) {
			this.sessionKeyImageSOPInstanceUIDs = sopInstanceUIDs;
		}

		public SessionSnapshotInformation getAdditionalSnapshotInformation(int snapshotIndex) {
			if(sessionSnapshotInformation == null) {
				return null;
			}
			// Returns null when no list was set; otherwise the index must lie within the list.
			return sessionSnapshotInformation.get(snapshotIndex);
		}
		
		public void setAdditionalSnapshotInformation(List<SessionSnapshotInformation> sessionSnapshotInformation) {
			this.sessionSnapshotInformation = sessionSnapshotInformation;
		}

		List<IHangingSessionExtension> getExtensions() {
			if(extensions == null) {
				// Returns an empty list when none were set, otherwise a read-only view of the
				// stored list.
				return Collections.emptyList();
			} else {
				return Collections.unmodifiableList(extensions);
			}
		}

		void setExtensions(List<IHangingSessionExtension> extensions) {
			this.extensions = extensions;
		}

}
