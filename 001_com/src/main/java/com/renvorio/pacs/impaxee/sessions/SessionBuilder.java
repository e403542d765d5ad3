/*
 * Reconstructs a saved hanging session from a key-object dataset on whatever thread runs it. run
 * performs the build and always releases a one-shot latch, even on failure.
 * setSessionAsActiveHangingIfAppropriate and display block on that latch with no timeout, so run
 * must execute for them to return. The build reads metadata, private tags and extension data,
 * retrieves referenced instances that are not yet loaded, resolves the patient through several
 * fallbacks, then creates the Session and attaches it to that patient. getContainedStudies and
 * getCreationDateTime report on the result.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IRetriever;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectSelectionDocumentInformationObject;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObject;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Builds a session from a dataset and an attached key-object-document
 */

public class SessionBuilder implements Runnable {

	private static ALogger log = ALogger.getLogger(SessionBuilder.class); 
	/**
	 * These singletons are fetched once when the class loads and are shared by every builder.
	 */
	private static DataManager dm = DataManager.getInstance();
	private static DataSelectionManager dsm = DataSelectionManager.getInstance();
	
	private Attributes dataset = null;
	private IKeyObjectData keyObjectData;
	private String datasetSourceName = null;
	private Session session = null;
	/**
	 * Counted down exactly once, in run's finally block, so waiters are released whether the build
	 * succeeded, returned early or threw.
	 */
	private CountDownLatch sessionLoaded = new CountDownLatch(1);
	/**
	 * Set to true only as the final step of a complete build. Waiters read it after the latch,
	 * which gives them a consistent view of the session field.
	 */
	private boolean isLoadedSuccessfully;
	/**
	 * When true, the patient fallback also tries a similar patient already in memory.
	 */
	private boolean fromMPI = false;
	private String contextID;
	
	public SessionBuilder(String datasetSourceName, Attributes dataset, IKeyObjectData keyObjectData, boolean fromMPI, String contextID) {
		// Only a null dataset is rejected. The key object data may be null, and
		// setSessionAsActiveHangingIfAppropriate checks for that case.
		if (dataset == null)
			throw new IllegalArgumentException("constructing SessionBuilder failed");
		this.dataset = dataset;
		this.contextID = contextID;
		this.datasetSourceName = datasetSourceName;
		this.keyObjectData = keyObjectData;
		this.fromMPI = fromMPI;
	}

	public Attributes getDataset() {
		return this.dataset;
	}

	@Override
	public void run() {
		try {
			// Exceptions thrown before buildSession's inner try blocks, such as from parsing the
			// key object, propagate out of run after the latch is released.
			buildSession();
		} finally {
			sessionLoaded.countDown();
		}
	}
	
	private void buildSession() {
		List<SRReferencedImage> referencedImages = null;

		KeyObjectSelectionDocumentInformationObject kosdio = KeyObjectSelectionDocumentInformationObject
				.createInstance(dataset);
		SessionKeyObject sko = new SessionKeyObject(kosdio, null, dataset);
		sko.setStudyOrdering(SessionStudyOrdering.create(dataset));
		// This optional private tag carries the SOP instance UIDs of session key objects.
		if (dataset.contains("DORDAREX", 0x00290062)) {
			sko.setSessionKeyObjectSOPInstanceUIDs(dataset
					.getStrings("DORDAREX", 0x00290062));
		}
		if (dataset.contains("DORDAREX", 0x00290055)) {
			Sequence snapshotSequence = dataset.getSequence(
					"DORDAREX", 0x00290055);
			List<SessionSnapshotInformation> sessionSnapshotInformation = new ArrayList<>(
					snapshotSequence.size());
			// Each item of the private snapshot sequence becomes one SessionSnapshotInformation,
			// in sequence order.
			for (Attributes snapshotData : snapshotSequence) {
				sessionSnapshotInformation.add(new SessionSnapshotInformation(
						snapshotData));
			}
			sko.setAdditionalSnapshotInformation(sessionSnapshotInformation);
		}
		
		// Every registered provider reads its own data from the dataset, and providers that find
		// none return null, which is filtered out.
		sko.setExtensions(IHangingSessionExtensionProvider.FACTORY.getExtensions().stream()
		        .map(p->p.readExtension(dataset))
				.filter(Objects::nonNull)
		        .collect(Collectors.toList()));
		sko.setSessionData(dataset);
		referencedImages = sko.referencedImages();
		// Without referenced images, building stops here, leaving session null and
		// isLoadedSuccessfully false.
		if (referencedImages == null)
			return;
		List<String> referencedInstanceUIDs = new ArrayList<>(referencedImages.size());
		for (SRReferencedImage refImage : referencedImages)
			referencedInstanceUIDs.add(refImage.getSOPInstanceUID());

		IPatientRepresentation patient = DataManager.getInstance().getPatientRepresentation(this.dataset);
		// A missing patient is only logged at this point and is still passed on to the not-loaded
		// lookup.
		if (patient == null && log.isDebugEnabled()) {
			log.debug("Patient {} not found among currently loaded ones: {})", PatientKeyUtils.generatePatientKey(this.dataset), DataManager.getInstance().getPatientRepresentations());
		}
		List<String> notLoadedInstanceUIDs = dm.getNotLoadedSOPInstanceUIDs(referencedInstanceUIDs, patient);
		if (notLoadedInstanceUIDs != null && !notLoadedInstanceUIDs.isEmpty()) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Attempting to load/open " +  notLoadedInstanceUIDs.size() + " objects");
				}
				String patientKey = null;
				// A patient key is built from PatientID and issuer only for sessions that are not
				// temporary merged-patient sessions and that have a patient ID. Otherwise the
				// retriever receives a null key.
				if (!ReferringObject.isTemporaryMergedPatientSession(this.dataset)) {
					String patId = this.dataset.getString(Tag.PatientID);
					if (patId == null) {
						log.warn("Disabling support for MPI sessions due to missing patient ID"); 
					} else {
						patientKey = PatientKeyUtils.generatePatientKey(patId, null, this.dataset.getString(Tag.IssuerOfPatientID));
					}
				}
				IRetriever retriever = DataHandlerProviderFactory
						.getInstance().getDataHandlerProvider().getRetriever();
				retriever.retrieveObjects(this.datasetSourceName,
						notLoadedInstanceUIDs, patientKey);
				log.debug("Loading/Opening missing objects succeeded"); //$NON-NLS-1$
			} catch (Exception e) {
				log.error("Loading/Opening missing objects failed!"); //$NON-NLS-1$
				return;
			}
		}
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(
					sko.getSessionData());
			DataInputStream in = new DataInputStream(bis);
			// The patient is resolved by an exact match first, then a weak match. After that, only
			// for MPI sessions, a similar patient is tried, and last a merged patient found by the
			// generated key. The last two are mapped back to a representation by patient key.
			IPatientRepresentation patRep = dm.getPatientRepresentation(dataset);
			if (patRep == null)
				patRep = dm.getPatientRepresentationWeakMatch(this.dataset);
			if (patRep == null) {
				IPatientData pd = null;
				// retrieve similar patient from memory
				if (fromMPI)
					pd = dm.getSimilarPatient(dataset, null);
				if (pd == null)
					pd = dm.getMergedPatient(PatientKeyUtils.generatePatientKey(dataset));
				if (pd != null)
					patRep = dm.getPatientRepresentation(pd.getKey());
			}

			if (patRep == null) {
				log.error("Patient not recognized");
				return;
			}

			Date sessionDateTime = DateTimeUtils.getStudyDateTime(dataset);
			// dcm4che returns null when this private 4D sequence is absent, and the value is
			// passed to Session as is.
			Sequence fourDseq = dataset.getSequence("DORDAREX", 0x00290057);


			session = new Session(in, patRep, sessionDateTime, sko, keyObjectData, 
					fourDseq, getStudyInstanceUIDsOfCompleteStudies(), contextID);
			// The study container exists only once the Session is built, so it is copied back to
			// the key object afterwards.
			sko.setStudyContainer(session.getStudyContainer());

			in.close();
			// The patient is modified and notified before success is flagged, so a successful flag
			// always means the session is attached.
			patRep.addHanging(session);
			dm.notifyPatientRepresentationModified(patRep);
			isLoadedSuccessfully = true;
		} catch (Exception e) {
			log.error("Could not read session content", e); 
		}
	}

	/**
	 * Collects the study UIDs of evidence items whose private SH flag parses as true,
	 * case-insensitively, with a missing flag meaning false. For example, "TRUE" is included,
	 * while "yes" or no value is excluded.
	 */
	private Set<String> getStudyInstanceUIDsOfCompleteStudies() {
		Sequence studySequence = this.dataset.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
		Set<String> studyInstanceUIDsOfCompleteStudies = new HashSet<>(studySequence.size());
		for (Attributes study : studySequence) {
			if (Boolean.parseBoolean(study.getString("DORDAREX", 0x00290059, VR.SH, Boolean.FALSE.toString()))) {
				studyInstanceUIDsOfCompleteStudies.add(study.getString(Tag.StudyInstanceUID));
			}
		}
		return studyInstanceUIDsOfCompleteStudies;
	}

	public void setSessionAsActiveHangingIfAppropriate() {
		// This public variant activates through IPatientRepresentation::setActiveHanging, whereas
		// display activates through DataSelectionManager.
		setSessionAsActiveHangingIfAppropriate(IPatientRepresentation::setActiveHanging);
	}

	private void setSessionAsActiveHangingIfAppropriate(BiConsumer<IPatientRepresentation, Session> activator) {
		// wait until the session has been built
		try {
			// An interrupt ends the wait early, and the method continues with whatever value the
			// flag holds at that moment.
			sessionLoaded.await();
		} catch (InterruptedException e2) {
			// do nothing
		}
		if (isLoadedSuccessfully) {
			boolean loadedFromSetAsideStatus = false;
			if (session.getKeyObjectData()!=null) {
				// The set-aside status is read from the attributes of the grandparent tree node of
				// the key object's query object, defaulting to false.
				loadedFromSetAsideStatus = (Boolean) session.getKeyObjectData().getQueryObject().getTreeParent().getTreeParent().getAttributes().getProperty("SET_ASIDE_STATUS", Boolean.FALSE);
			}
			// The session is activated when it was loaded from set-aside status or when
			// configuration prefers sessions over hanging protocols.
			if (loadedFromSetAsideStatus || Config.impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols.get())
				activator.accept(session.getPatient(), session);
		}
	}
	
    private void setActiveHanging(IPatientRepresentation patient, Session activeSession) {
		dsm.setActiveHanging(patient, activeSession, true, true, false);
	}

	/**
	 * Attempts activation first, which blocks until the build finishes. It then makes the patient
	 * current and refreshes its hangings. If no session was built, the patient is looked up by the
	 * dataset's generated key instead.
	 */
	public void display() {
		setSessionAsActiveHangingIfAppropriate(this::setActiveHanging);
		IPatientRepresentation patient = null;
		if (session != null)
			patient = session.getPatient();
		if (patient == null) {
			try {
				patient = dm.getPatientRepresentation(PatientKeyUtils.generatePatientKey(this.dataset));
			} catch (Exception e) {
				log.error("Could not find patient", e); 
			}
		}
		if (patient != null) {
			dsm.setCurrentPatient(patient);
			dm.refreshHangings(patient, true, false);
		}
	}
	
	/**
	 * Each display set's study is reached through one object's parent's parent, de-duplicated by
	 * key in first-seen order. For example, display sets from studies A, B, A give [A, B], and an
	 * unbuilt session gives an empty list.
	 */
	public Collection<IStudyData> getContainedStudies() {
		if (session == null) {
			return Collections.emptyList();
		}
		Map<String,IStudyData> studies = new LinkedHashMap<>();
		for (IDisplaySet ds : session.getDisplaySets()) {
			IStudyData study = ds.getOneObject().getParent().getParent();
			if (!studies.containsKey(study.getKey())) {
				studies.put(study.getKey(), study);
			}
		}
		return studies.values();
	}

	/**
	 * Uses the same study date and time that the build passed to the Session as its session date.
	 */
	public Date getCreationDateTime() {
		return DateTimeUtils.getStudyDateTime(this.dataset);
	}

}
