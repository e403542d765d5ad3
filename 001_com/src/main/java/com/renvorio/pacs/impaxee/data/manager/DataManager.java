package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.hanging.HangingRuntimeManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.ISinglePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.PatientComparator;
import com.renvorio.pacs.impaxee.hanging.impl.PatientRepresentationFactory;
import com.renvorio.pacs.impaxee.hanging.impl.SimpleStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.RelativeInteger;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.runtime.DefaultHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingDefinitionRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSetItem;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.toptoolbar.PatientInfoAction;
import com.dordarex.jvision.util.Index;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * <p>
 * Maintains the patients of the currently loaded studies.
 * </p>
 * <p>
 * Listeners are notified about added and removed patients, studies and display sets.
 * </p>
 */
public class DataManager {
	/**
	 * Class-wide rule: the patient map and the patient list change together on add and remove, so
	 * a patient is in both or in neither.
	 */
	private static final ALogger log = ALogger.getLogger(DataManager.class);

	/**
	 * The maximal number of patients that are kept in memory.
	 */
	public static final int MAXIMAL_NUMBER_OF_PATIENTS_IN_MEMORY = 2;

	private static volatile boolean RETRIEVE_LOSSY = false;

	public static final boolean NEW_STUDIES_GET_ACTIVATED = Config.impaxee.jvision.HANGMAN.NewLoadedStudiesWillBeSelected
			.get();

	private static final boolean MERGE_BASED_ON_OTHER_PATIENT_ID_SEQ = Config.impaxee.jvision.mergeBasedOnOtherPatientIDSequence
			.get();

	private static final DataManager instance = new DataManager();

	private static IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();

	public static DataManager getInstance() {
		return instance;
	}

	static public void setLossyPrefetchingEnabled(boolean isEnabled) {
		RETRIEVE_LOSSY = isEnabled;
	}

	static public boolean isLossyPrefetchingEnabled() {
		return RETRIEVE_LOSSY;
	}

	private IFetcher fetcher;

	private Map<String, IPatientRepresentation> patientMap;

	private final List<IPatientData> patients = new ArrayList<IPatientData>();

	private Set<IDataManagerListener> listeners;

	private List<IDisplaySetListener> displaySetListeners;

	private Map<String, String> temporaryMergedPatients = new HashMap<String, String>();

	private boolean prefLoadKeyImages;

	private volatile boolean isBeingCleared;

	private DataManager() {
		fetcher = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getFetcher();
		patientMap = new Hashtable<String, IPatientRepresentation>();
		listeners = new CopyOnWriteArraySet<IDataManagerListener>();
		displaySetListeners = new ArrayList<IDisplaySetListener>();
	}

	/**
	 * Answers which of the given SOP instance UIDs have not be loaded yet into the given patient representation.
	 * 
	 * @param sopInstanceUIDPool
	 *            a list that contains the SOP instance UIDs to search for in the patient representation.
	 * @param patient
	 *            the given patient representation to search for the sop instance UIDs.
	 * @return the list of instance UIDs that have not been found yet in the patient represeantation. The returned list
	 *         is the same as the given list as method argument. Already loaded SOP instance UIDs have been removed from
	 *         the original list.
	 */
	public List<String> getNotLoadedSOPInstanceUIDs(List<String> sopInstanceUIDPool, IPatientRepresentation patient) {
		// The list passed in is changed in place and returned; with no patient it comes back
		// unchanged.
		if (patient == null) return sopInstanceUIDPool;
		for (ISeriesData serie : patient.getPatientData().getSeries()) {
			Iterator<String> it = sopInstanceUIDPool.iterator();
			while (it.hasNext()) {
				if (serie.getObjectsByUID(it.next()) != null) it.remove();
			}
		}
		return sopInstanceUIDPool;
	}

	/**
	 * Returns the frames of the {@link IImageObjectData} of the given sop instance UID or <code>null</code> if none
	 * exists
	 * 
	 * @param sopInstanceUID
	 *            the SOP instance UID of the object to search for
	 * @param patRep
	 *            the patient representation that should hold the object. If <tt>null</tt> the whole list of patients
	 *            will be asked.
	 * @return the frames of the object or <code>null</code>
	 */
	public IFrameObjectData[] getFrameObjectData(String sopInstanceUID, IPatientRepresentation patRep) {
		assert sopInstanceUID != null : "No valid sopInstanceUID provided!";

		List<IPatientRepresentation> patientReps;
		if (patRep == null) {
			// The copy is taken under the list lock; the search runs on that copy outside it.
			synchronized (patients) {
				patientReps = getPatientRepresentations();
			}
		} else {
			patientReps = Collections.singletonList(patRep);
		}

		for (IPatientRepresentation pr : patientReps) {
			List<ISeriesData> seriesData = pr.getPatientData().getSeries();
			for (ISeriesData sd : seriesData) {
				IImageObjectData object = sd.getObjectsByUID(sopInstanceUID);
				if (object != null)
					return object.frames();
			}
		}
		return null;
	}

	/**
	 * Memory estimate in bytes. Example: 3 studies at size S, 100 instances of which the largest
	 * patient has 60: 3*S + 40*ObjectSize + 60*ObjectSizeOfLoadedPatient.
	 */
	public long getRequiredMemory(int newObjects) {
		int studiesCount = 0;
		int instanceCount = newObjects;
		int largestPatient = newObjects; // include new objects
		long objectSize = 0;
		long mem = 0;

		// In one patient mode or the reduced product, loaded patients and studies do not count;
		// only the new objects are charged at the loaded patient size.
		if (!Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get() && !Product.isReducedVersion()) {
			for (IPatientRepresentation patient : patientMap.values()) {
				studiesCount += patient.getNumberOfStudieContainers();
				instanceCount += patient.getNumberOfInstances();
				if (patient.getNumberOfInstances() > largestPatient) largestPatient = patient.getNumberOfInstances();
			}
			mem = studiesCount * Config.impaxee.jvision.memory.StudySize.get();
			// More than two patients in the list means older ones are held in the cache, so the
			// cache object size applies.
			objectSize = patients.size() > MAXIMAL_NUMBER_OF_PATIENTS_IN_MEMORY ? Config.impaxee.jvision.memory.ObjectSize.get() : Config.impaxee.jvision.memory.ObjectSizeNotInCache
					.get();
		}

		// the instances of the largest patient are accounted with their own object size
		instanceCount -= largestPatient;

		mem += instanceCount * objectSize;
		mem += largestPatient * Config.impaxee.jvision.memory.ObjectSizeOfLoadedPatient.get();

		if (log.isDebugEnabled() && mem != 0) {
			log.debug("Currently in IA:" + studiesCount + " studies," + largestPatient + " largest Patient," + instanceCount
					+ " instances in " + patients.size() + " patients. Together:" + (mem / (1024 * 1024)) + "MB");
		}

		return mem;
	}

	/**
	 * Adds the {@link HangingProtocol} to the {@link IPatientRepresentation} of the given {@link IStudyContainer} and
	 * notifies all interested listeners. Also applies the {@link HangingProtocol} to that {@link IStudyContainer}.
	 */
	public IHanging addHangingProtocol(HangingProtocol hp, IStudyContainer studyContainer) {
		IPatientRepresentation prep = studyContainer.getPatientRepresentation();
		IHanging result = prep.applyHangingProtocol(hp, studyContainer);
		notifyPatientRepresentationModified(prep);
		return result;
	}

	private IPatientRepresentation findSamePatient(IPatientData newPatient) {
		IPatientRepresentation pr = patientMap.get(newPatient.getKey());
		if (pr == null) {
			IPatientData pd = getSimilarPatient(newPatient.getQueryObject().getAttributes(), patients);
			if (pd == null) pd = getMergedPatient(newPatient.getKey());
			if (pd != null) {
				// Merging through another ID also turns anonymous mode off, so the merged
				// demographics are shown.
				PatientMergeUtilities.markPatientMerged((IPatientInfo) pd.getQueryObject(), (IPatientInfo) newPatient
						.getQueryObject());
				Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(false);
				updatePatientInfo();

				// The representation of the matched patient is returned; the new patient's key is
				// not added to the map.
				return patientMap.get(pd.getKey());
			}
			return null;
		} else {
			return pr;
		}
	}

	/**
	 * Adds a patient to the data backup structure. This is the <I>main function</I> to add a study and the accompanying
	 * patient to the workspace.
	 * 
	 * @param newPatientRep
	 *            the patient representation to add
	 * @param newSeries
	 *            the new series collected so far; this list may be empty, but never <tt>null</tt>.
	 * @return the patient representation and the resulting split and sort change set, or <tt>null</tt> if the patient
	 *         could not be added
	 */
	public Pair<IPatientRepresentation, SplitAndSortChangeSet> addPatient(IPatientRepresentation newPatientRep,
			List<ISeriesData> newSeries) {
		// While clearAllData runs, new patients are refused so that loads running at the same time
		// do not fill the workspace again.
		if (isBeingCleared) return null;
		String patientKey = newPatientRep.getPatientKey();
		IPatientData newPatientData = newPatientRep.getPatientData();
		// The match is by key first, then by shared patient ID and issuer, then by a temporary
		// merge; for the last two, the data goes to the patient already loaded.
		IPatientRepresentation pr = findSamePatient(newPatientData);
		boolean modified = false;
		if (pr == null) {
			// first time that patient is added
			if (!checkRemoveOtherPatients(newPatientRep.getPatientKey())) return null;
			AbstractPAction.notifyNonPActionPerformed("ADD_PATIENT");
			patientMap.put(patientKey, newPatientRep);
			patients.add(newPatientData);
			// The second patient loaded gets load priority 6.
			if (patients.size() == 2) { // this is the 2nd one
				newPatientRep.setLoadPriority(IFetcher.prioNextPatient);
			}

			pr = newPatientRep;
			modified = true;
		} else {
			modified = pr.merge(newPatientRep);
		}

		if (modified) {
			SplitAndSortChangeSet splitResult = updatePatient(pr, newSeries);
			// Patient added is sent only when a new representation was stored; a merge into an
			// existing one is not a new patient.
			if (pr == newPatientRep) {
				notifyPatientAdded(pr);
			}
			return Pair.of(pr, splitResult);
		} else {
			// When the merge changed nothing, an empty change set is returned so callers always
			// receive one.
			return Pair.of(pr, new SplitAndSortChangeSet(pr.getDecompositionRuntime(), SplitAndSortChangeType.DATA_LOAD,
					Collections.<SplitAndSortChangeSetItem> emptyList()));
		}
	}

	private SplitAndSortChangeSet updatePatient(IPatientRepresentation patient, Collection<ISeriesData> newSeries) {
		Lock lock = patient.getPatientModificationLock();
		// Object count and split and sort are updated under the patient lock, because
		// applySplitAndSortChange expects it to be held.
		lock.lock();
		try {
			patient.updateObjectCount();
			SplitAndSortChangeSet splitResult = patient.getDecompositionRuntime().addSeries(newSeries);
			applySplitAndSortChange(splitResult);
			return splitResult;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds the given series to the workspace. The patient of the series is added if it is not loaded yet. If the drop
	 * target is a {@link VisDisplay2}, the first added display set is shown in it.
	 * 
	 * @param newSeries
	 *            the series to add
	 * @param dropTarget
	 *            the display which is the drop target
	 * @return the first added display set, or {@code null} if no display set was added
	 */
	public IDisplaySet addSeriesToDisplay(Collection<ISeriesData> newSeries, Object dropTarget) {
		if (newSeries.isEmpty()) {
			return null;
		}

		IStudyData study = newSeries.iterator().next().getParent();

		IPatientData patient = study.getParent();
		patient.touchStudy(study);

		IPatientRepresentation patientRep = findSamePatient(patient);
		boolean patientAdded = false;
		// Here a new patient is added without the one patient check that addPatient makes.
		if (patientRep == null) {
			patientRep = PatientRepresentationFactory.getInstance().newPatientRepresentation(patient);
			patientMap.put(patient.getKey(), patientRep);
			patients.add(patient);
			patientAdded = true;
		}

		SplitAndSortChangeSet splitSort = updatePatient(patientRep, newSeries);

		List<IDisplaySet> dsc = splitSort.getDisplaySetsAdded();

		IHanging hanging = patientRep.getActiveHanging();

		// A patient with no active hanging gets a default hanging over the study of the first
		// series, built fully before it is made active.
		if (hanging != null) {
			if (!dsc.isEmpty()) {
				notifyDisplaySetAdded(patientRep, dsc, SplitAndSortChangeType.DATA_LOAD);
			}
			DataSelectionManager.getInstance().setCurrentPatient(patientRep);
		} else {
			SimpleStudyContainer container = new SimpleStudyContainer(patientRep.findStudyGroupForStudyInstanceUID(study
					.getStudyInstanceUID()));
			patientRep.addStudyContainer(container);

			HangingProtocolRuntime defaultHanging = new DefaultHangingProtocolRuntime(container,
					patientRep.getDecompositionRuntime());

			patientRep.addHanging(defaultHanging);

			// set as active hanging only after the hanging is fully setup
			DataSelectionManager.getInstance().setActiveHanging(patientRep, defaultHanging, true, true);

			DataSelectionManager.getInstance().setCurrentPatient(patientRep);
		}

		// The drop target gets the first new display set; other drop targets are ignored.
		if (dropTarget != null && dropTarget instanceof VisDisplay2) {
			if (!dsc.isEmpty()) {
				((VisDisplay2) dropTarget).initVisDisplay(dsc.get(0), null, true, ActivationMode.MANUAL);
			}
		}

		if (patientAdded) {
			notifyPatientAdded(patientRep);
		}

		return dsc.isEmpty() ? null : dsc.get(0);
	}

	/**
	 * Evaluates the hanging protocols of the given patient representation if it has unchecked study containers and no
	 * evaluation is running yet, and triggers the evaluation of the remaining hanging protocols.
	 * 
	 * @param prep
	 *            the patient representation whose active hanging should be updated with respect to validity
	 * @param notify
	 *            <tt>true</tt> if a modification event may be triggered after the hanging was applied
	 * @param selectNewHP
	 *            <tt>true</tt> if a new hanging brought to foreground is expected.
	 * @return the newly created and applied hanging or the active one
	 */
	public IHanging refreshHangings(IPatientRepresentation prep, boolean notify, boolean selectNewHP) {
		IHanging resultHanging;
		// Evaluation runs only once per pass: while one is running, or when every study container
		// was checked, the active hanging is returned, or null when a new one was asked for.
		if (prep.hasUncheckedStudyContainers() && !prep.hasRunningHPEvaluation()) {
			HangingEvaluation hpEval = null;
			if (selectNewHP) {
				hpEval = HangingRuntimeManager.getInstance().triggerFirstHPEvaluation(prep);
			}
			IHanging hangingToBeApplied;
			if (hpEval == null) {
				if (selectNewHP) {
					// no hanging protocol matched: fall back to a default hanging
					hangingToBeApplied = createDefaultHangingState(prep.getStudyContainers().get(0));
					prep.addHanging(hangingToBeApplied);
					final boolean hasActive = prep.getActiveHanging() != null;
					resultHanging = hangingToBeApplied;
					if (!hasActive) {
						DataSelectionManager.getInstance().setActiveHanging(prep, hangingToBeApplied, true, false);
					}
				} else {
					hangingToBeApplied = prep.getActiveHanging();
					resultHanging = hangingToBeApplied;
				}
			} else {
				hangingToBeApplied = prep.applyHangingProtocol(hpEval.hp, hpEval.container);
				DataSelectionManager.getInstance().setActiveHanging(prep, hangingToBeApplied, true, false);
				resultHanging = hangingToBeApplied;
			}

			if (notify) {
				notifyPatientRepresentationModified(prep);
			}

			// after this is finalized we have to trigger the rest of the hanging protocols
			HangingRuntimeManager.getInstance().triggerFurtherHPEvaluation(prep, hpEval);
		} else {
			if (selectNewHP) {
				resultHanging = null;
			} else {
				resultHanging = prep.getActiveHanging();
			}
		}
		return resultHanging;
	}

	/**
	 * Checks if only one patient is allowed to be loaded.<br/>
	 * If so, removes all patients except the one with the patientKey. If the patient could not be removed, the methods
	 * returns false.
	 * 
	 * @param patientKey
	 *            the key of the patient to stay loaded
	 * @return <code>false</code> if the current patient was not removed (due to unsaved data), <code>true</code> if no
	 *         patient was removed or if all patients have been removed.
	 */
	private boolean checkRemoveOtherPatients(String patientKey) {
		if (Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get() && patientKey != null) {
			for (IPatientRepresentation pr : getPatientRepresentations()) {
				if (!patientKey.equals(pr.getPatientKey())) {
					if (!removePatientInt(pr, true, false)) return false;
				}
			}
		}
		return true;
	}

	/**
	 * Retrieves the Patient with the given patient key provided.
	 * 
	 * @param key
	 *            the key for the patient
	 * @return the patient or null
	 */
	public IPatientData getPatient(String key) {
		IPatientRepresentation patient = patientMap.get(key);
		if (patient != null) return patient.getPatientData();
		return null;
	}

	/**
	 * Returns a String in the format "PatientID§IssuerOfPatientID"
	 * 
	 * @return null if dcm is null or IssuerOfPatientID is missing
	 */
	private String getSimpleID(Attributes dcm) {
		if (dcm == null) return null;
		if (!dcm.containsValue(Tag.IssuerOfPatientID)) return null;
		// The section sign joins ID and issuer, so both must match; an ID without an issuer never
		// matches.
		return dcm.getString(Tag.PatientID) + "\u00a7" + dcm.getString(Tag.IssuerOfPatientID);
	}

	/**
	 * If {@code newPatient} has a {@code OtherPatientIDsSequence} this method also checks if it has the same
	 * PatientID/IssuerOfPatientID combination as an existing Patient. Assuming this is legitimate, both patients should
	 * be merged into one and the same patient.
	 * 
	 * @param newPatient
	 *            the newPatient to check
	 * @param otherPossiblePatients
	 *            possible other patients on which one the patient could be loaded
	 * @return the patient that should be merged with the patient. null if none.
	 */
	public IPatientData getSimilarPatient(Attributes newPatient, Collection<IPatientData> otherPossiblePatients) {
		// Off by configuration, patients are never merged by their other IDs.
		if (!MERGE_BASED_ON_OTHER_PATIENT_ID_SEQ) return null;

		Sequence seq = newPatient.getSequence(Tag.OtherPatientIDsSequence);
		Set<String> otherPatientIDs = new HashSet<String>();
		if (seq != null && !seq.isEmpty()) {
			for (int i = 0; i < seq.size(); i++) {
				Attributes seqElement = seq.get(i);
				String id = getSimpleID(seqElement);
				if (id != null) otherPatientIDs.add(id);
			}
		}

		// also match on the patient's own ID
		String id = getSimpleID(newPatient);
		if (id != null) otherPatientIDs.add(id);

		// Loaded patients are searched before the extra candidates, so a loaded match is returned
		// first.
		for (IPatientRepresentation pd : patientMap.values()) {
			if (samePatient(pd.getPatientData(), otherPatientIDs)) {
				return pd.getPatientData();
			}
		}
		if (otherPossiblePatients != null) {
			for (IPatientData pd : otherPossiblePatients) {
				if (samePatient(pd, otherPatientIDs)) {
					return pd;
				}
			}
		}
		return null;
	}

	private boolean samePatient(IPatientData patient, Set<String> otherPatientIDs) {
		// Matches if the old patient's own ID, or any of its other IDs, is in the set built for
		// the new patient.
		String oldPatientID = getSimpleID(patient.getDicomObject());
		if (oldPatientID != null) {
			if (otherPatientIDs.contains(oldPatientID)) return true;
		}
		Sequence seq = patient.getDicomObject().getSequence(Tag.OtherPatientIDsSequence);
		if (seq != null && !seq.isEmpty()) {
			for (int i = 0; i < seq.size(); i++) {
				Attributes seqElement = seq.get(i);
				String id = getSimpleID(seqElement);
				if (id != null) {
					if (otherPatientIDs.contains(id)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the loaded patient the patient with the given key has been temporarily merged to.
	 * 
	 * @param otherPatientKey
	 *            the patient key of the merged patient
	 * @return the patient it has been merged to, or null if there is none
	 */
	public IPatientData getMergedPatient(String otherPatientKey) {
		// The empty check is done without the lock to skip it in the common case; the lookup
		// itself is locked.
		if (temporaryMergedPatients.isEmpty()) return null;
		synchronized (temporaryMergedPatients) {
			String mergedKey = temporaryMergedPatients.get(otherPatientKey);
			if (mergedKey == null) return null;
			return getPatient(mergedKey);
		}
	}

	/**
	 * Stores the merged Patients as "dead" pools
	 * 
	 * @param mainPatientKey
	 *            PatientKey of the "correct" patient that will be kept
	 * @param patientKeys
	 *            PatientKeys that must be mapped to the mainPatientKey
	 */
	public void markTemporaryMerged(String mainPatientKey, List<String> patientKeys) {
		synchronized (temporaryMergedPatients) {
			for (String key : patientKeys) {
				temporaryMergedPatients.put(key, mainPatientKey);
			}
		}
	}

	public boolean isTemporaryMergeActiveForPatient(String patientKey) {
		synchronized (temporaryMergedPatients) {
			return temporaryMergedPatients.containsKey(patientKey);
		}
	}

	public boolean isPatientMergedTo(String masterPatientKey, String mergedPatientKey) {
		synchronized (temporaryMergedPatients) {
			return CompareUtils.equals(temporaryMergedPatients.get(mergedPatientKey), masterPatientKey);
		}
	}

	public boolean isStudyGroupMerged(IStudyDataGroup studyGroup) {
		if (studyGroup != null) {
			for (IStudyData study : studyGroup.getStudies()) {
				if (isStudyMerged(study)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isStudyMerged(IStudyData study) {
		if (study != null) {
			String realPatientKey = study.getQueryObject().getTreeParent().getKey();
			String currentPatientKey = study.getParent().getKey();
			// A study is merged when its parent in the query tree differs from the patient it is
			// attached to now.
			return !realPatientKey.equals(currentPatientKey);

		}
		return false;
	}

	public void updatePatientInfo() {
		VisData vd = VisData.getLastModified();
		if (vd != null) {
			VisData.patientInfoUpdate(vd.getParent().getDisplaySet());
		}
	}

	/**
	 * Returns a copy of the list of all patients currently maintained by the data manager.
	 * 
	 * @return the list of patients
	 */
	public List<IPatientData> getPatientDatas() {
		return new ArrayList<IPatientData>(patients);
	}

	public int getPatientCount() {
		return patients.size();
	}

	/**
	 * Returns the position of the patient in the list of patients or <tt>-1</tt> if the patient <code>patRep</code>
	 * does not belong to the current patient data manager.
	 * 
	 * @param patRep
	 *            the patient representation to search for
	 * @return the position or <tt>-1</tt>
	 */
	public int getPatientPosition(IPatientRepresentation patRep) {
		if (patRep == null) {
			return -1;
		}

		return patients.indexOf(patRep.getPatientData());
	}

	/**
	 * Returns the patient at the given position or <tt>null</tt> if the requested index is invalid (outside of the
	 * valid range).
	 * 
	 * @return the patient representation or <tt>null</tt>
	 */
	public IPatientRepresentation getPatientOnPosition(int index) {
		if (index >= 0 && index < patients.size()) {
			return patientMap.get(patients.get(index).getKey());
		} else
			return null;
	}

	/**
	 * Returns the patient representations.
	 * 
	 * @return a list of the patient representations.
	 */
	public List<IPatientRepresentation> getPatientRepresentations() {
		return new ArrayList<IPatientRepresentation>(patientMap.values());
	}

	/**
	 * Returns the patient representation of the patient with the given patient key or <tt>null</tt> if no such patient
	 * is found.
	 * 
	 * @param key
	 *            the patient key of the patient to search for
	 * @return the given patient representation or <tt>null</tt>
	 */
	public IPatientRepresentation getPatientRepresentation(String key) {
		return patientMap.get(key);
	}

	/**
	 * Returns the patient representation whose patient key matches the key generated from the given attributes, or
	 * <tt>null</tt> if no such patient exists.
	 * 
	 * @param dcmObj
	 *            the attributes of the patient to search for
	 * @return the given patient representation or <tt>null</tt>
	 */
	public IPatientRepresentation getPatientRepresentation(Attributes dcmObj) {
		String key = PatientKeyUtils.generatePatientKey(dcmObj);
		Collection<IPatientRepresentation> patReps = getPatientRepresentations();
		synchronized (patients) {
			for (IPatientRepresentation patRep : patReps) {
				if (PatientKeyUtils.patientKeysEquals(key, patRep.getPatientKey())) return patRep;
			}
		}
		return null;
	}

	/**
	 * Returns the patient representation of the patient with the same patient name and birthday or <tt>null</tt> if no
	 * such patient is found.
	 * 
	 * @param dcmObj
	 *            the attributes of the patient to search for
	 * @return the given patient representation or <tt>null</tt>
	 */
	public IPatientRepresentation getPatientRepresentationWeakMatch(Attributes dcmObj) {
		try {
			String patName = dcmObj.getString(Tag.PatientName);
			String patBirthdate = dcmObj.getString(Tag.PatientBirthDate);

			Collection<IPatientRepresentation> patReps = getPatientRepresentations();
			for (IPatientRepresentation patRep : patReps) {
				Attributes dobj = patRep.getPatientData().getDicomObject();
				// A missing patient name throws a null error here, which is logged and gives null;
				// a missing birth date matches any date.
				if (patName.equals(dobj.getString(Tag.PatientName))) {
					if (patBirthdate == null || patBirthdate.equals(dobj.getString(Tag.PatientBirthDate))) {
						return patRep;
					}
				}
			}
		} catch (Exception e) {
			log.error(null, e);
		}

		return null;
	}

	/**
	 * Returns the series with the given key or null if no such series is found.
	 * 
	 * @param key
	 *            the key of the series to search for
	 * @return the series or null
	 */
	public ISeriesData getSerie(String key) {
		ISeriesData se = null;
		for (IPatientData pd : getPatientDatas()) {
			se = pd.getSerie(key);
			if (se != null) return se;
		}
		return null;
	}

	/**
	 * Removes the patient with the given key from the backup structure and return the {@link IPatientData} of that
	 * patient.
	 * 
	 * @param key
	 *            the key of the patient to remove
	 * @param notifyChanges
	 *            <tt>true</tt> if the listeners are to be notified.
	 * @return the patient data or <tt>null</tt> if the patient was not found
	 */
	public IDataObject removePatient(String key, boolean notifyChanges, boolean receivedFromOutside) {
		IPatientRepresentation pr = getPatientRepresentation(key);
		if (pr != null) {
			removePatientInt(pr, notifyChanges, receivedFromOutside);
			return pr.getPatientData();
		}
		return null;
	}

	/**
	 * Trigger the removal of the patient with the given key.
	 * 
	 * @return <tt>false</tt> if the removal was refused, <tt>true</tt> otherwise.
	 */
	public boolean triggerPatientRemoval(String key, boolean notifyChanges, boolean receivedFromOutside) {
		IPatientRepresentation pr = getPatientRepresentation(key);
		if (pr != null) {
			return removePatientInt(pr, notifyChanges, receivedFromOutside);
		}
		return true;
	}

	/**
	 * Removes the given patient from the backup structure.
	 * 
	 * @param pr
	 *            the patient to remove
	 * @param notifyChanges
	 *            <tt>true</tt> if unsaved data is to be handled and the listeners are to be notified.
	 * @return <tt>false</tt> if saving the unsaved data was refused or failed, <tt>true</tt> otherwise
	 */
	private boolean removePatientInt(IPatientRepresentation pr, boolean notifyChanges, boolean receivedFromOutside) {
		assert pr != null : "cannot remove null patient";

		try {
			// Saving is asked for only when notifying; a failure or refusal leaves the patient
			// loaded.
			if (notifyChanges
					&& !new UnsavedDataManager().manageSave(JVision2.getMainFrame(), Collections.singleton(pr), null))
				return false;
		} catch (Exception e) {
			log.error(null, e);
			return false;
		}

		// Removing a patient not in the map does nothing but still returns true.
		if (patientMap.containsKey(pr.getPatientData().getKey())) {
			if (notifyChanges) notifyPatientWillBeRemoved(pr);

			patientMap.remove(pr.getPatientData().getKey());
			patients.remove(pr.getPatientData());
			// Temporary merges onto this patient are dropped, so their keys no longer lead to a
			// patient that is gone.
			cleanMergedMap(pr.getPatientData().getKey());
			if (notifyChanges) {
				clearPatientDataContext(pr);
				notifyPatientRemoved(pr, receivedFromOutside);
			}
			pr.cleanUp();
		}
		return true;
	}

	private void cleanMergedMap(String myPatientKey) {
		if (temporaryMergedPatients.isEmpty()) return;
		synchronized (temporaryMergedPatients) {
			Iterator<Entry<String, String>> it = temporaryMergedPatients.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getValue().equals(myPatientKey)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Removes the hanging state from its {@link IPatientRepresentation}.
	 * 
	 * @param hanging
	 *            the hanging state to remove from its patient
	 */
	public void removeHangingState(IHanging hanging) {
		boolean needNotification = true;
		if (hanging instanceof ISinglePatientHanging) {
			IPatientRepresentation patient = ((ISinglePatientHanging) hanging).getPatient();
			needNotification = removeHangingStateFromPatient(patient, hanging);
		} else if (hanging instanceof IMultiplePatientHanging) {
			Collection<IPatientRepresentation> pats = ((IMultiplePatientHanging) hanging).getPatients();
			if (pats != null) {
				for (IPatientRepresentation patient : pats) {
					// For a hanging across patients, the notice is sent only if it was removed
					// from every one of them.
					needNotification &= removeHangingStateFromPatient(patient, hanging);
				}
			}
		}

		if (needNotification) {
			notifyHangingStateRemoved(hanging);
		}
	}

	private boolean removeHangingStateFromPatient(IPatientRepresentation patient, IHanging hanging) {
		if (patient.removeHanging(hanging.getIdentifier()) != null) {

			// A patient is never left without hangings; removing the last adds a default one on
			// the same study container.
			if (patient.countHangings() <= 0) {
				patient.addHanging(createDefaultHangingState(hanging.getStudyContainer()));
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the study with the given studyInstanceUID or null if no such study is found.
	 * 
	 * @param studyInstanceUID
	 *            the studyInstanceUID of the study to search for
	 * @return the study or null
	 */
	public IStudyData getStudyByStudyInstanceUID(String studyInstanceUID) {
		IStudyData study = null;
		for (IPatientData pd : getPatientDatas()) {
			study = pd.getStudyByStudyInstanceUID(studyInstanceUID);
			if (study != null) return study;
		}
		return null;
	}

	/**
	 * Creates a new study data object and adds it to the patient.
	 * <p>
	 * If the study already exists than it is returned and no new study data object is created.
	 * </p>
	 * 
	 * @return the created studyDataObject.
	 */
	public synchronized IStudyData createStudy(IStudyInfo newStudy, IPatientData patient, int numberOfImages,
			Class<? extends IStudyData> c) {
		// Synchronized so two loads of the same study make one study object; creation errors are
		// logged and null is returned.
		IStudyData study = patient.getStudy(newStudy.getKey());
		try {
			if (study == null) {
				Constructor<? extends IStudyData> constructor = c.getConstructor(IStudyInfo.class, int.class);
				study = constructor.newInstance(newStudy, numberOfImages);
				study.setParent(patient);
				patient.addStudy(study, false);
			}
		} catch (Exception e) {
			log.error("Could not create a new study", e);
		}
		return study;
	}

	public IStudyDataGroup findStudyGroupByIdentifier(String groupIdentifier) {
		IStudyDataGroup group = null;
		for (IPatientRepresentation patient : getPatientRepresentations()) {
			group = patient.findStudyGroupByIdentifier(groupIdentifier);
			if (group != null) return group;
		}
		return null;
	}

	/**
	 * Returns the study with the given key or null if no such study is found.
	 * 
	 * @param key
	 *            the key of the study to search for
	 * @return the study or null
	 */
	public IStudyData getStudy(String key) {
		IStudyData sd = null;
		for (IPatientData pd : getPatientDatas()) {
			sd = pd.getStudy(key);
			if (sd != null) return sd;
		}
		return null;
	}

	/**
	 * Returns a delete save copy of the list of all studies.
	 * 
	 * @return a list (copy) of all known studies. The method never returns <tt>null</tt> but an empty list.
	 */
	public List<IStudyData> getAllStudies() {
		List<IStudyData> studies = new ArrayList<IStudyData>();
		List<IPatientData> pats = new ArrayList<IPatientData>(patients);
		for (IPatientData pd : pats) {
			studies.addAll(pd.getStudies());
		}
		return studies;
	}

	public void clearAllData() {
		try {
			// The flag is reset in finally so a failed clear does not block loading afterwards.
			isBeingCleared = true;
			removeAllPatients(false, false);
		} finally {
			isBeingCleared = false;
		}
	}

	public void removeAllPatients(boolean allowSavingOfNewObjects, boolean receivedFromOutside) {
		// When saving is allowed and refused, no patient is removed.
		if (allowSavingOfNewObjects
				&& !new UnsavedDataManager().manageSave(JVision2.getMainFrame(), null, null))
			return;

		for (IPatientRepresentation pr : getPatientRepresentations()) {
			removePatient(pr, receivedFromOutside);
		}
	}

	public void removeAllButCurrentPatient() {
		IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
		Set<IPatientRepresentation> patientRepresentations = new HashSet<IPatientRepresentation>();
		for (IPatientRepresentation patientRepresentation : getPatientRepresentations()) {
			if (currentPatient != patientRepresentation) {
				patientRepresentations.add(patientRepresentation);
			}
		}

		if (!new UnsavedDataManager().manageSave(JVision2.getMainFrame(), patientRepresentations, null))
			return;

		for (IPatientRepresentation patientRepresentation : patientRepresentations) {
			removePatient(patientRepresentation, false);
		}
	}

	/**
	 * Notifications are sent here rather than in removePatientInt, because the saving question is
	 * already answered.
	 */
	private void removePatient(IPatientRepresentation patientRepresentation, boolean receivedFromOutside) {
		notifyPatientWillBeRemoved(patientRepresentation);
		removePatientInt(patientRepresentation, false, receivedFromOutside);
		clearPatientDataContext(patientRepresentation);
		notifyPatientRemoved(patientRepresentation, receivedFromOutside);
		patientRepresentation.cleanUp();
	}

	/**
	 * Enables/disables that new patient data that is loaded preferably consists of the selected key images. It is a
	 * runtime parameter.
	 */
	public void setPreferablyLoadKeyImagesEnabled(boolean enabled) {
		this.prefLoadKeyImages = enabled;
	}

	public boolean isPreferablyLoadKeyImagesEnabled() {
		return prefLoadKeyImages;
	}

	/**
	 * Only the list order changes here; the map is not ordered, so position lookups follow this
	 * sort and listeners are told the comparator used.
	 */
	public void sortPatients() {
		// sort using PatientInfo comparator
		PatientComparator comparator = PatientComparator.INSTANCE;
		Collections.sort(patients, comparator);
		notifyPatientsSorted(comparator);
	}

	/**
	 * Must be called by any {@link IPatientData} instance for which the study set has been changed.
	 * 
	 * @param sd
	 *            the study which has been added
	 */
	public void studyAdded(IStudyData sd) {
		notifyStudyAdded(sd);
	}

	/**
	 * Must be called by any {@link IPatientData} instance for which the study set has been changed.
	 * 
	 * @param pd
	 *            the parnet of the study
	 * @param sd
	 *            the study which has been removed
	 * @param receivedFromOutside
	 *            {@code true} if the cause of the deletion was outside of the standard business logic
	 */
	public void studyRemoved(IPatientData pd, IStudyData sd, boolean receivedFromOutside) {
		dicomCache.unregisterStudyUsage(sd.getKey(), sd);
		notifyStudyRemoved(pd, sd, receivedFromOutside);
	}

	/**
	 * Forces the removal of the given display sets that are typically related to the given patient. If the last display
	 * set, that is, if the forced removal was that the last loaded data will be removed completely, also the given
	 * patient will be removed from the backup data structure.
	 * 
	 * @param dss
	 *            the display sets that shall be removed
	 * @param removeData
	 *            <tt>true</tt> if the assoicated data (objects) shall be removed
	 */
	public void removeDisplaySet(IDisplaySet[] dss, SplitAndSortChangeType type, boolean removeData,
			boolean receivedFromOutside) {
		if (dss != null && dss.length != 0) {
			// all display sets are expected to belong to the same split and sort runtime
			ISplitAndSortRuntime phs = dss[0].getSplitAndSortRuntime();
			for (IDisplaySet ds : dss) {
				phs.removeDisplaySet(ds, type);
			}
			notifyDisplaySetRemoved(Arrays.asList(dss), type, false);

			if (removeData) {
				for (IDisplaySet ds : dss) {
					ds.cancelRetrieve();
				}

				// With no display sets left, the whole patient goes; otherwise only studies no
				// longer shown in any set are removed.
				if (phs.getDisplaySetCount() == 0) {
					removePatient(phs.getPatientRepresentation(), receivedFromOutside);
				} else {
					// remove the studies that are no longer shown in any display set
					Set<String> remainingStudies = new HashSet<String>();
					for (IDisplaySet ds : phs.getDisplaySets()) {
						remainingStudies.add(ds.getOneObject().getMainFrame().getParent().getParent().getKey());
					}

					List<IStudyData> studies2remove = new ArrayList<IStudyData>();
					for (IStudyData sd : phs.getPatientRepresentation().getPatientData().getStudies()) {
						if (!remainingStudies.contains(sd.getKey())) {
							studies2remove.add(sd);
						}
					}

					if (!studies2remove.isEmpty()) {
						removeStudies(studies2remove, receivedFromOutside);
					}
				}
			}
		}
	}

	/**
	 * Adds a patient data manager listener.
	 */
	public void addListener(IDataManagerListener dml) {
		listeners.add(dml);
	}

	public void addDisplaySetListener(IDisplaySetListener displaySetListener) {
		displaySetListeners.add(displaySetListener);
	}

	/**
	 * Removes the patient data manager listener
	 */
	public void removeListener(IDataManagerListener dml) {
		listeners.remove(dml);
	}

	/**
	 * @return the fetcher
	 */
	public IFetcher getFetcher() {
		return fetcher;
	}

	public IStore getDataStore() {
		return DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getStore();
	}

	public IPerform getDataPerform(String code) {
		return DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform(code);
	}

	/**
	 * Applies the split and sort change sets to the related pat. representation.
	 * <p>
	 * <b>Precondition</b><br>
	 * It is expected that the lock of the underlying {@link IPatientRepresentation} is already locked to avoid
	 * interfering data structure changes.
	 * </p>
	 * 
	 * @param changeSet
	 *            the change set to be applied. The method is robust to <tt>null</tt> values.
	 */
	public void applySplitAndSortChange(SplitAndSortChangeSet changeSet) {
		// Runs on the event thread because it touches displays and the last modified vis; the
		// caller holds the patient modification lock while this is queued or run.
		if (changeSet != null) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// Patient info updates are switched off while display sets are swapped and
					// switched on again at the end, so the panel is not refreshed for each step.
					PatientInfoAction patientInfo = (PatientInfoAction) PActionRegistry.getAction("PATIENT_INFO");
					if (patientInfo != null) {
						patientInfo.setUpdateEnabled(false);
					}
					// The selected frame and its display set are captured before any removal, so
					// the selection can be restored on the display set that replaces it.
					IFrameObjectData selected = null;
					IDisplaySet selectedDS = null;
					IDisplaySet newDs = null;
					if (VisData.getLastModified() != null) {
						selected = VisData.getLastModified().getFrameData();
						selectedDS = VisData.getLastModified().getParent().getDisplaySet();
					}

					notifyDisplaySetRemoved(changeSet.getDisplaySetsRemoved(), changeSet.getType(), false);
					IPatientRepresentation prep = changeSet.getSplitAndSortRuntime().getPatientRepresentation();
					for (Entry<IDisplaySet, IDisplaySet> entry : changeSet.getDisplaySetsChanged().entrySet()) {
						// Only the display set that held the selection is tracked; other
						// replacements do not move the selection.
						if (entry.getKey() == selectedDS) {
							newDs = entry.getValue();
						}
						replaceDisplaySet(prep, changeSet.getType(), entry.getKey(), entry.getValue());
					}
					notifyDisplaySetAdded(prep, changeSet.getDisplaySetsAdded(), changeSet.getType());
					if (selected != null && newDs != null) {
						// find the vis display of newDs first
						lookup: {
							for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
								if (display.getData().getDisplaySet() == newDs) {
									for (VisData vis : display.getData().getVis()) {
										if (selected.equals(vis.getFrameData())) {
											vis.makeTheLastModified();
											break lookup;
										}
									}
									break lookup;
								}
							}
						}
					}

					// Every snapshot of every protocol hanging is marked as not applied, so it is
					// applied again against the changed display sets.
					for (int i = 0; i < prep.countHangings(); i++) {
						if (prep.getHanging(i) instanceof HangingProtocolRuntime) {
							HangingDefinitionRuntime hangingDef = ((HangingProtocolRuntime) prep.getHanging(i))
									.getHangingDefinition();
							for (int j = 0; j < hangingDef.getSnapshotCount(); j++) {
								hangingDef.getSnapshot(j).setHangingApplied(false);
							}
						}
					}
					if (patientInfo != null) {
						patientInfo.setUpdateEnabled(true);
						// With no display sets left, the patient info panel is cleared instead of
						// showing a frame that is gone.
						if (prep.getDecompositionRuntime().getDisplaySetCount() == 0) {
							patientInfo.setCurrentData(null);
						}
					}
				}

			});
		}
	}

	private IHanging createDefaultHangingState(IStudyContainer studyContainer) {
		return new DefaultHangingProtocolRuntime(studyContainer, studyContainer.getPatientRepresentation()
				.getDecompositionRuntime());
	}

	private void replaceDisplaySet(IPatientRepresentation prep, SplitAndSortChangeType type, IDisplaySet oldSet,
			IDisplaySet newSet) {
		// A null old set does nothing, even when a new set is given.
		if (oldSet != null) {
			oldSet.cancelRetrieve();
			Collection<VisDisplay2> displays = findVisDisplays(oldSet);
			if (displays != null && !displays.isEmpty()) {
				for (VisDisplay2 display : displays) {
					IFrameObjectData currentFrame = null;
					// The navigation position is checked against the vis count because a display
					// may be empty or out of range; the frame is then null and the new set opens
					// at 0.
					int pos = display.getNavigPos();
					if (pos >= 0 && pos < display.getVisCount()) {
						currentFrame = display.getVis(pos).getFrameData();
					}
					notifyDisplaySetRemoved(Collections.singletonList(oldSet), type, true);
					if (newSet != null) {
						notifyDisplaySetAdded(prep, Collections.singletonList(newSet), type);
						pos = 0;
						int secondaryPosition = 0;
						if (currentFrame != null) {
							// The old frame is looked up in the new set's frame grid; primary and
							// secondary indices swap with the navigation axis, so a set sorted in
							// space keeps the same frame in view.
							Index index = TwoDArrayIterator.indexOf(newSet.getFrames(), currentFrame);
							if (index != null) {
								pos = index.getIndex(newSet.isPrimaryNavigationInSpace());
								secondaryPosition = index.getIndex(!newSet.isPrimaryNavigationInSpace());
							}
						}
						display.initVisDisplay(newSet, pos, RelativeInteger.fromFront(secondaryPosition), null, false,
								ActivationMode.DEFAULT, null);
					}
				}
			} else {
				notifyDisplaySetRemoved(Collections.singletonList(oldSet), type, false);
				if (newSet != null) {
					notifyDisplaySetAdded(prep, Collections.singletonList(newSet), type);
				}
			}
		}
	}

	/**
	 * Collects all {@link VisDisplay2}s that are currently related to the given display set.
	 * <p>
	 * It can be assumed that normally only one {@link VisDisplay2} is responsible for a given {@link IDisplaySet}.
	 * </p>
	 * 
	 * @param displaySet
	 *            the {@link IDisplaySet} to observe
	 * @return a collection containing all responsible {@link VisDisplay2}s. The collection may be empty but never
	 *         <tt>null</tt>.
	 */
	private Collection<VisDisplay2> findVisDisplays(IDisplaySet displaySet) {
		Collection<VisDisplay2> displays = null;
		for (VisScreen2 screen : JVision2.getMainFrame().getScreens()) {
			for (VisDisplay2 vd : screen.getDisplays()) {
				IDisplaySet dset = vd.getData().getDisplaySet();
				// Display sets are matched by ID, not by reference, so a display still showing an
				// equal but replaced instance is found.
				if (dset != null && dset.getID() == displaySet.getID()) {
					if (displays == null) {
						displays = new ArrayList<VisDisplay2>();
					}
					displays.add(vd);
				}
			}
		}

		if (displays == null) return Collections.<VisDisplay2> emptyList();
		return displays;
	}

	/**
	 * A failure in one listener stops the rest of that notification and is logged by
	 * executeInEventThread, not thrown to the caller.
	 */
	private void notifyPatientAdded(final IPatientRepresentation ppres) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.patientAdded(ppres)));
	}

	public void notifyPatientRepresentationModified(final IPatientRepresentation prep) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.patientRepresentationModified(prep)));
	}

	private void clearPatientDataContext(IPatientRepresentation pd) {
		// Fetch state and token cache are reset only when the last patient is gone.
		if (patients.isEmpty()) {
			fetcher.resetState();
			RawDataContainerTokenCreator.getInstance().clear();
			log.info("Clearing loading queue");
		}
		// All frames of reference are cleared only when no patient is left; otherwise only this patient's.
		if (patients.isEmpty()) FrameOfReferenceManager.clearAllFrames();
		FrameOfReferenceManager.removeFramesOfPatient(pd.getPatientKey());
	}

	private void notifyPatientWillBeRemoved(final IPatientRepresentation pd) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.patientWillBeRemoved(pd)));
	}

	/**
	 * Listeners run on the event thread while this call waits for them, so they see the patient
	 * already gone from the map and list.
	 */
	private void notifyPatientRemoved(final IPatientRepresentation pd, final boolean receivedFromOutside) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.patientRemoved(pd, receivedFromOutside)));
	}

	private void notifyPatientsSorted(final Comparator<IPatientData> comparator) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.patientsSorted(comparator)));
	}

	private void notifyHangingStateRemoved(final IHanging hs) {
		executeInEventThread(() -> listeners.forEach(dml -> dml.hangingStateRemoved(hs)));
	}

	/**
	 * Notifies the display set listeners and the hangings of the current patient about removed display sets.
	 * 
	 * @param ds
	 *            the list of display sets that have been removed
	 */
	private void notifyDisplaySetRemoved(final List<IDisplaySet> ds, final SplitAndSortChangeType type,
			final boolean excludeClearDisplaySetListener) {
		if (CollectionUtils.isEmpty(ds)) return;
		for (IDisplaySet s : ds) {
			s.cancelRetrieve();
			if (type != SplitAndSortChangeType.INVALIDATION) {
				// An invalidation does not mark the study incomplete; any other removal does, so
				// the study can be loaded again later.
				s.getStudy().setStudyIncomplete();
			}
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				IDisplaySet[] dss = ds.toArray(new IDisplaySet[ds.size()]);
				for (IDisplaySetListener dsl : displaySetListeners) {
					// When a display is about to be reinitialised with the replacement set, the
					// listener that would clear it is skipped, so the display is not emptied
					// first.
					if (!excludeClearDisplaySetListener || !VisDisplay2.isClearDisplaySetListener(dsl)) {
						dsl.displaySetsRemoved(dss, type);
					}
				}
				// Only the hangings of the current patient are told, even if the removed sets
				// belong to another patient.
				IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
				if (patient != null) {
					for (int i = 0; i < patient.countHangings(); i++) {
						patient.getHanging(i).displaySetsRemoved(dss, type);
					}
				}
			}
		};
		executeInEventThread(r);
	}

	public void notifyRepaintDisplaySets() {
		try {
			EventUtil.invoke(() -> displaySetListeners.forEach(IDisplaySetListener::repaintDisplaySets));
		} catch (Exception e) {
			log.error("Repainting display sets failed", e);
		}
	}

	/**
	 * Prioritizes the loading of added display sets of the current patient and notifies the hangings and the display
	 * set listeners about them.
	 * 
	 * @param dsc
	 *            the {@link IDisplaySet}s added
	 * @param pd
	 *            the patient representation holding the set of study containers.
	 */
	private void notifyDisplaySetAdded(final IPatientRepresentation pd, final List<IDisplaySet> dsc,
			final SplitAndSortChangeType type) {
		if (dsc == null || dsc.isEmpty()) return;

		// Loading is moved forward at priority 5 only for the current patient; for others,
		// listeners are still told but loading order stays as it is.
		if (pd.equals(DataSelectionManager.getInstance().getCurrentPatient())) {
			List<IFetchable> toPriorize = new ArrayList<IFetchable>(256);
			for (IDisplaySet ds : dsc)
				toPriorize.addAll(ds.getLoadable());
			if (!toPriorize.isEmpty()) fetcher.appendData(toPriorize, IFetcher.prioCurrentPatient);
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// notify all hangings of the patient representation
				for (int i = 0; i < pd.countHangings(); i++) {
					pd.getHanging(i).displaySetAdded(pd, dsc, type);
				}
				for (IDisplaySetListener dsl : displaySetListeners) {
					dsl.displaySetAdded(pd, dsc, type);
				}
			}
		};
		executeInEventThread(r);
	}

	/**
	 * Notifies the display set listeners about an added study.
	 * 
	 * @param sd
	 *            the study added
	 */
	private void notifyStudyAdded(final IStudyData sd) {
		executeInEventThread(() -> displaySetListeners.forEach(dsl -> dsl.studyAdded(sd)));
	}

	/**
	 * Notifies the display set listeners about a removed study and, if its study group was removed as well, about the
	 * removed study group.
	 * 
	 * @param pd
	 *            the patient the study belonged to
	 * @param sd
	 *            the study removed
	 * @param receivedFromOutside
	 *            {@code true} if the cause of the deletion was outside of the standard business logic
	 */
	private void notifyStudyRemoved(final IPatientData pd, final IStudyData sd, final boolean receivedFromOutside) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (IDisplaySetListener dsl : displaySetListeners) {
					dsl.studyRemoved(sd, receivedFromOutside);
				}
				// The patient is looked up when the runnable runs, so a patient removed in the
				// meantime gets no study group notification.
				IPatientRepresentation patient = patientMap.get(pd.getKey());
				if (patient != null) {
					IStudyDataGroup removedGroup = patient.notifyStudyRemoved(sd);
					if (removedGroup != null) {
						for (IDisplaySetListener dsl : displaySetListeners) {
							dsl.studyGroupRemoved(removedGroup);
						}
					}
				}
			}
		};
		executeInEventThread(r);
	}

	/**
	 * Executes the given runnable synchronously in the event thread and logs any failure.
	 */
	private void executeInEventThread(Runnable r) {
		// Runs in the event thread and waits; errors are logged, not thrown.
		try {
			EventUtil.invokeSynchronous(r);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Removes the given studies from the current patient bookkeeping and notifies the respective listeners.
	 * 
	 * @param studies
	 *            the studies to be removed
	 * @param receivedFromOutside
	 *            {@code true} if the cause of the deletion was outside of the standard business logic
	 */
	private void removeStudies(List<IStudyData> studies, boolean receivedFromOutside) {
		List<IDataObject> deleted = new ArrayList<IDataObject>();
		// A copy of the map is taken before the studies are removed, because removing the last
		// study may drop the patient and its representation would no longer be found.
		Map<String, IPatientRepresentation> patientsBackup = new HashMap<String, IPatientRepresentation>();
		patientsBackup.putAll(patientMap);
		if (studies != null) {
			for (IStudyData stToDelete : studies) {
				// removeStudy returns the patient itself when the whole patient went, the study
				// when only the study went, or null when nothing was removed.
				deleted.add(stToDelete.getParent().removeStudy(stToDelete, receivedFromOutside));
			}
		}
		Set<IPatientRepresentation> modifiedPatients = new HashSet<IPatientRepresentation>();
		for (IDataObject d : deleted) {
			if (d == null) {
				continue;
			} else if (d instanceof IPatientData) {
				IPatientRepresentation pr = patientsBackup.get(((IPatientData) d).getKey());
				clearPatientDataContext(pr);
				notifyPatientRemoved(pr, receivedFromOutside);
			} else if (d instanceof IStudyData) {
				String patKey = ((IStudyData) d).getParent().getKey();
				IPatientRepresentation prep = patientsBackup.get(patKey);
				modifiedPatients.add(prep);
			}
		}
		for (IPatientRepresentation prep : modifiedPatients) {
			// A patient left with no studies is reported as removed; otherwise counts and study
			// containers are refreshed.
			if (prep.getPatientData().getStudies().isEmpty()) {
				clearPatientDataContext(prep);
				notifyPatientRemoved(prep, receivedFromOutside);
			} else {
				prep.updateObjectCount();
				notifyPatientRepresentationModified(prep);
				prep.updateStudyContainers();
			}
		}
	}
}
