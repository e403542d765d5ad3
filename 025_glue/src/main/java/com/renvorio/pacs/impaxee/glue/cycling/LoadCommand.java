/*
 * Loads patient data into the viewer through a stepwise command. The chosen patient, study, series
 * or object entries are grouped into study groups, and their referenced presentation states, key
 * objects and sessions are resolved. The data is then expanded to object level, headers are
 * fetched, and in-memory patient, study and series data is built. performNextStep moves a
 * LoadState machine one step at a time from Initiated to Done, with Error and Canceled ending it,
 * and addToImageArea or display run the remaining steps before each patient goes to the
 * DataManager. Per-patient state sits in PreloadPatientResult entries keyed by patient key, and
 * queued session builders run on their own thread after the patients are added.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.swing.util.FocusUtil;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.hw.manager.DicomDataRequest;
import com.renvorio.pacs.data.shared.data.WaitDicomDataFinished;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactory;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.instanceinfo.impl.IMPAXEEWADOInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.HangingEvaluation;
import com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEPatientData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEESeriesData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyContainer;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.impaxee.glue.data.composite.CompositeObjectDataFactoryProvider;
import com.renvorio.pacs.impaxee.glue.data.composite.ICompositeObjectDataFactory;
import com.renvorio.pacs.impaxee.hanging.HangingRuntimeManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.impl.PatientRepresentationFactory;
import com.renvorio.pacs.impaxee.sessions.SessionBuilder;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.cycling.ILoadCommand;
import com.renvorio.pacs.listtext.cycling.IPatientCentricRelevancyManager;
import com.renvorio.pacs.listtext.cycling.LoadContext;
import com.renvorio.pacs.listtext.cycling.RelevancyManager;
import com.renvorio.pacs.listtext.cycling.prefs.ICycleListPreferences;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.StudyGroupComparator;
import com.renvorio.pacs.listtext.lta.grouping.StudyGrouping;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.lta.util.PerformanceUtils;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IReferencedObjectProvider;
import com.renvorio.pacs.listtext.lta.util.referencedobject.InvalidSessionLoadAbortion;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectProviderFactory;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencesNotFoundException;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A command is meant to be driven once through its steps and then added; addImpl ends with
 * cleanup, which drops the built data and leaves the state at Error, so a later add or step call
 * returns at once.
 */
public class LoadCommand implements ILoadCommand {

	private static final ALogger LOGGER = ALogger.getLogger(LoadCommand.class);

	private static final PerformanceProfiler profiler = PerformanceProfiler.getInstance();

	/**
	 * The type decides three things later on: thin-slice expansion in expandData happens only for
	 * MAIN_STUDY, loadPrior builds containers without priors only for MAIN_STUDY, and
	 * resolveReferences reports a study to the profiler as a prior only for PRIOR.
	 */
	private static enum LoadCommandType {
		MAIN_STUDY, PRIOR, OTHER;

	}

	/**
	 * Holds everything built for one patient while the command runs: the representation handed to
	 * the DataManager, the lazily created relevancy manager, the grouped study infos, the study
	 * containers and the UIDs of studies this command created.
	 */
	private static class PreloadPatientResult {
		/**
		 * Filled only when a first hanging-protocol evaluation has been stored; addImpl applies it
		 * and triggers further evaluation only when it is non-null.
		 */
		public HangingEvaluation hp;

		private IPatientRepresentation patient;
		private IPatientCentricRelevancyManager manager;

		/**
		 * Stays null until groupStudies computes it, unless createLoadCommandForPrior presets it;
		 * regroupStudies resets it to null to force a new grouping.
		 */
		private List<IStudyInfoGroup> studyInfoGroups;
		private List<IStudyContainer> studyContainers = new ArrayList<>();

		/**
		 * Study instance UIDs of the studies newly created by this command.
		 */
		private Set<String> newStudies = new HashSet<>();

		public PreloadPatientResult(IPatientInfo pi) {
			// The representation wraps new patient data built from the info, so series and studies
			// created later for this patient hang off this object.
			patient = PatientRepresentationFactory.getInstance().newPatientRepresentation(new ImpaxEEPatientData(pi));
		}

		/**
		 * Synchronized so that concurrent callers share one manager, created from the patient info
		 * the representation was built from.
		 */
		synchronized IPatientCentricRelevancyManager getOrCreateManager() {
			if (manager == null)
				manager = RelevancyManager.getInstance()
						.createPatientCentricRelevancyManager((IPatientInfo) patient.getPatientData().getQueryObject());

			return manager;
		}

		void setStudyInfoGroups(List<IStudyInfoGroup> studyInfoGroups) {
			this.studyInfoGroups = studyInfoGroups;
		}

		List<IStudyInfoGroup> getStudyInfoGroups() {
			return studyInfoGroups;
		}

		/**
		 * Keeps at most one container per base study identifier; a second container for the same
		 * base study is dropped, so the first one added wins.
		 */
		private synchronized void addContainer(IStudyContainer ncontainer) {
			String groupIdentifier = ncontainer.getBaseStudy().getIdentifier();

			for (IStudyContainer container : studyContainers) {
				if (container.getBaseStudy().getIdentifier().equals(groupIdentifier))
					return;
			}

			studyContainers.add(ncontainer);
		}

		/**
		 * Returns a copy taken under the lock, so addImpl can iterate while another thread adds
		 * containers.
		 */
		private synchronized List<IStudyContainer> getStudyContainers() {
			return new ArrayList<>(studyContainers);
		}

	}

	/**
	 * Shared providers and managers are looked up once per class; preferences come from the same
	 * cycle list provider factory as cycleList.
	 */
	private static final ICycleListProvider cycleList = CycleListProviderFactory.getInstance().getCycleListProvider();
	
	private static final DataManager dm = DataManager.getInstance();


	private static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();

	private static final DataSelectionManager dsm = DataSelectionManager.getInstance();

	private static final ICycleListPreferences preferences = CycleListProviderFactory.getInstance()
			.getCycleListProvider().getCycleListPreferences();

	/**
	 * Builds one MAIN_STUDY command per patient found in the data. The input is cloned first, so
	 * the commands work on their own copies, and each command gets only the study-level entries
	 * below its patient.
	 */
	public static List<ILoadCommand> createLoadCommands(List<? extends IDataInfo> data2load, boolean loadPriors,
			boolean interactive, LoadContext context) {

		List<ILoadCommand> commands = new ArrayList<>();
		data2load = DataInfoUtilities.cloneData(data2load);

		List<IPatientInfo> patientData = DataInfoUtilities.getLevel(data2load, Level.Patient);

		for (IPatientInfo patient : patientData) {
			List<? extends IDataInfo> dataOfPatient = DataInfoUtilities.extractChildrenBelongingToParent(patient,
					data2load);

			// Narrowing to studies means series or object entries selected under a study are not
			// passed on separately; the command works from their studies.
			dataOfPatient = DataInfoUtilities.getLevel(dataOfPatient, IStudyInfo.class);

			LoadCommand command = new LoadCommand(dataOfPatient, loadPriors, LoadCommandType.MAIN_STUDY, interactive,
					false, context);
			commands.add(command);
		}

		return commands;
	}

	/**
	 * Creates a non-interactive command for the given data.
	 *
	 * @param data2load
	 *            the elements to load
	 * @return the {@link ILoadCommand} which can be performed
	 */
	public static LoadCommand createNonInteractiveLoadCommand(Collection<? extends IDataInfo> data2load) {
		return new LoadCommand(data2load, false, LoadCommandType.OTHER, false, false, null);
	}

	/**
	 * Creates a command only for the given prior
	 *
	 * @param prior
	 *            the prior to build the command for
	 * @param isInteractive
	 *            should the command also be executed in interactive mode
	 */
	public static LoadCommand createLoadCommandForPrior(IStudyInfoGroup prior, boolean isInteractive) {
		// The prior's group is preset on the patient entry, so groupStudies reuses it instead of
		// running StudyGrouping again.
		LoadCommand command = new LoadCommand(prior.getStudies(), false, LoadCommandType.PRIOR, isInteractive, false,
				null);
		command.getOrCreatePreloadPatientResult(prior.getPatient()).setStudyInfoGroups(Collections.singletonList(prior));
		return command;
	}

	public static LoadCommand createLoadCommandForCompleteStudy(IStudyInfo study) {
		// Setting ignorePrefLoadingOfKeyImages makes isPreferredLoadingOfKeyImagesEnabled false
		// for this command, so the whole study is expanded and all reference types are queried,
		// whatever the preference says.
		return new LoadCommand(Collections.singletonList(study), false, LoadCommandType.OTHER, false, true, null);
	}

	/**
	 * Set to null by cleanUpPreload; toString then falls back to the default text.
	 */
	private Collection<? extends IDataInfo> data2load;

	private boolean loadPriors;

	private LoadContext context;

	/**
	 * Interactive commands may ask the user about merged patients and do not record reference
	 * exceptions in lastException.
	 */
	private final boolean interactive;

	private final LoadCommandType commandType;

	private boolean shouldBePrefetched = false;

	/**
	 * Computed once in the constructor from the sorted data keys and loadPriors; interactive mode,
	 * type and context do not take part, and equals compares only this value.
	 */
	private int hashCode;

	private boolean ignorePrefLoadingOfKeyImages = false;

	// holds the exception of the last add (if not interactive)
	private Exception lastException = null;

	/**
	 * Set when expandData finds the expanded objects would need too much memory.
	 */
	private String lastErrorMessage = null;

	/**
	 * The requested data plus the other studies of their groups, filled by pregroupStudies and
	 * read by resolveReferences and getNumberOfAvailableImages.
	 */
	private Collection<IDataInfo> extendedDataToLoad;

	/**
	 * Outer list holds one inner list per patient that is loaded separately; it is filled by
	 * resolveReferences, may gain studies in regroupStudies, and is set to null once expandData
	 * has flattened it into objects.
	 */
	private List<List<IDataInfo>> resolvedReferences;

	/**
	 * True when merged patients were confirmed in interactive mode, in which case
	 * hasMultiplePatients does not count the split lists as separate patients.
	 */
	private boolean temporaryMergedSession = false;

	/**
	 * Object-level entries collected from all resolved lists; preload works on a clone of this
	 * list.
	 */
	private List<IObjectInfo> objects;

	private boolean hasUnreportedStudies = false;

	/**
	 * The three lists are filled by addObject and emptied by preLoadImpl once their headers have
	 * arrived.
	 */
	private List<IObjectInfo> preLoadSessionObjects = new ArrayList<>(8);
	private List<IObjectInfo> preLoadKOObjects = new ArrayList<>(8);
	private List<IObjectInfo> preLoadPresentationObjects = new ArrayList<>();
	/**
	 * Keyed by SOP instance UID; a null value marks an object that was seen but has no image data,
	 * which still counts as contained in addObjectIfNotAlreadyContained.
	 */
	private Map<String, IImageObjectData> objectMap = new HashMap<>(256);
	/**
	 * Keyed by series key, so every object of a series shares one series data instance.
	 */
	private Map<String, ISeriesData> sequenceMap = new HashMap<>(64);
	/**
	 * One waiter shared by all preLoadImpl calls of this command; each request listener is
	 * registered with it before the requests are sent.
	 */
	private WaitDicomDataFinished waitForHeaders = new WaitDicomDataFinished();
	private final Map<IObjectInfo, ICompositeObjectDataFactory> preLoadCompositeObjects = new HashMap<>();

	/**
	 * Volatile because cancel may be called from another thread while a step is running.
	 */
	private volatile LoadState state = LoadState.Initiated;

	private int numberSupressedDocuments = 0;

	/**
	 * Study instance UIDs of session base studies recorded by addSession;
	 * collectNewStudyInstanceUIDs leaves them out when building study groups.
	 */
	private Set<String> sessionBaseStudies = new HashSet<>();

	/**
	 * Kept apart from state because performNextStep overwrites state at the start of each step,
	 * while this flag stays set once cancel has run.
	 */
	private volatile boolean canceled = false;

	/**
	 * Map used to store data structures of type {@link PreloadPatientResult}
	 */
	private Map<String, PreloadPatientResult> patients = new LinkedHashMap<>();

	/**
	 * Holds session builders and, at the end of preload, one SessionTerminationElement; the
	 * ProcessSessions thread runs entries until it takes that marker.
	 */
	private BlockingQueue<Runnable> sessionQueue = new LinkedBlockingQueue<>();

	/**
	 * The session with the latest creation time added so far; addImpl displays it instead of the
	 * plain patient when it is set.
	 */
	private SessionBuilder lastSession = null;

	private LoadCommand(Collection<? extends IDataInfo> data2load, boolean loadPriors, LoadCommandType type,
			boolean interactive, boolean ignorePrefLoadingOfKeyImages, LoadContext context) {
		// The collection is kept by reference; handleReferencedObjects later changes the
		// collections it receives, which may include this one.
		this.data2load = data2load;
		commandType = type;
		HashCodeBuilder hashBuilder = new HashCodeBuilder();

		List<String> keys = new ArrayList<>();
		for (IDataInfo data : data2load) {
			keys.add(data.getKey());
			// Once one element has made the command prefetchable, later elements are no longer
			// checked. Non-study data counts at once; a study counts when its modality string
			// contains CT, MR or PT, or is exactly KO. For example "MR" qualifies, while a string
			// such as "CR" does not.
			if (!shouldBePrefetched) {
				if (data instanceof IStudyInfo) {
					String mods = DicomUtils.getModalitiesInStudiesAsString(data.getAttributes(), true, true);
					if (!StringUtils.isEmpty(mods)) {
						if (mods.contains("CT") || mods.contains("MR") || mods.contains("PT")
								|| mods.equals("KO")) {
							shouldBePrefetched = true;
						}
					}
				} else {
					shouldBePrefetched = true;
				}
			}
		}
		// Sorting makes the hash independent of input order: data with keys b, a and a, b plus the
		// same loadPriors value give the same hash, so the two commands are equal.
		Collections.sort(keys);
		for (String key : keys) {
			hashBuilder.append(key);
		}
		hashBuilder.append(loadPriors);
		hashCode = hashBuilder.toHashCode();
		this.loadPriors = loadPriors;
		this.interactive = interactive;
		this.ignorePrefLoadingOfKeyImages = ignorePrefLoadingOfKeyImages;
		this.context = context;
	}

	public String getID() {
		return context != null ? context.getContextID() : null;
	}

	@Override
	public String toString() {
		if (data2load != null) {
			StringBuilder buffer = new StringBuilder();
			buffer.append('{');
			for (IDataInfo data : data2load) {
				// A length above 1 means at least one key follows the opening brace, so the comma
				// goes between keys and not before the first one.
				if (buffer.length() > 1) {
					buffer.append(',');
				}
				buffer.append(data.getKey());
			}
			buffer.append('}');

			return buffer.toString();
		} else
			return super.toString();
	}

	@Override
	public boolean hasError() {
		return lastErrorMessage != null || lastException != null;
	}

	@Override
	public Object getLastError() {
		if (lastException != null)
			return lastException;
		return lastErrorMessage;
	}

	@Override
	public boolean hasUnreportedStudies() {
		// Relies on the declared order of LoadState: until resolveReferences has been entered, the
		// unreported flag has not been computed yet.
		if (state.compareTo(LoadState.ResolveRefs) < 0) {
			throw new IllegalStateException();
		}
		return hasUnreportedStudies;
	}

	/**
	 * Returns the study groups of all patients of this command.
	 */
	public List<IStudyDataGroup> getStudies() {
		List<IStudyDataGroup> studies = new ArrayList<>();
		for (PreloadPatientResult patient : patients.values()) {
			studies.addAll(patient.patient.getStudyGroups());
		}
		return studies;
	}

	@Override
	public boolean hasMultiplePatients() {
		// After cleanUpPreload the map is empty, so the answer becomes false there.
		if (patients != null) {
			return patients.size() > 1;
		}

		if (resolvedReferences != null)
			return !temporaryMergedSession && resolvedReferences.size() > 1;

		return false;
	}

	/**
	 * Moves one state forward and runs the work that belongs to it. The next state is set before
	 * the work runs, so a step that sets Error itself keeps that value; any exception also turns
	 * the state into Error. Returns true when a step was attempted, even a failed one, and false
	 * once a final state is reached, which is how performAllSteps knows to stop.
	 */
	public boolean performNextStep() {
		long t = System.currentTimeMillis();
		try {
			switch (state) {
			case Initiated:
				state = LoadState.PreGrouped;
				pregroupStudies();
				break;

			case PreGrouped:
				state = LoadState.ResolveRefs;
				resolveReferences();
				break;

			case ResolveRefs:
				state = LoadState.ReGrouped;
				regroupStudies();
				break;

			case ReGrouped:
				// registerStudies runs right after expansion and reads objects, so it sees the
				// studies of every expanded object.
				state = LoadState.Expanded;
				expandData();
				registerStudies();
				break;

			case Expanded:
				state = LoadState.Preloaded;
				preload();
				break;

			case Preloaded:
				// After loadPrior the state goes straight to Done, so PriorsLoaded is not reached
				// by this method.
				state = LoadState.Done;
				loadPrior();
				break;

			case PriorsLoaded:
				// we should never get here.
				state = LoadState.Done;
				break;

			case Done:
			case Error:
			case Canceled:
				return false;

			}
		} catch (Exception e) {
			LOGGER.error("Error during load", e);
			state = LoadState.Error;
		}

		// The logged state is the one the step moved to, or Error if it failed.
		LOGGER.info("Performing step {} took {} ms", state, (System.currentTimeMillis() - t));
		return true;
	}

	/**
	 * Does nothing for empty data, leaving extendedDataToLoad null. Otherwise it copies the data
	 * into extendedDataToLoad and lets groupStudies append the other studies of each patient's
	 * groups to it. With several patients, each patient is grouped only with studies whose patient
	 * key matches; with one patient, all studies in the data are used.
	 */
	private void pregroupStudies() {
		Collection<? extends IDataInfo> dataToLoad = data2load;

		if (CollectionUtils.isEmpty(dataToLoad)) {
			return;
		}

		extendedDataToLoad = new ArrayList<>(dataToLoad.size() + 5);
		extendedDataToLoad.addAll(dataToLoad);

		List<IPatientInfo> patientsToLoad = DataInfoUtilities.getLevel(dataToLoad, IPatientInfo.class);
		boolean isMultiPatient = patientsToLoad.size() > 1;

		for (IPatientInfo patientInfo : patientsToLoad) {
			List<IStudyInfo> studiesToLoad = DataInfoUtilities.getLevel(dataToLoad, IStudyInfo.class);
			if (isMultiPatient) {
				studiesToLoad = studiesToLoad.stream().filter(study -> study.getPatient().getKey()
						.equals(patientInfo.getKey())).collect(Collectors.toList());
			}

			groupStudies(getOrCreatePreloadPatientResult(patientInfo), studiesToLoad, extendedDataToLoad);
		}
	}

	/**
	 * References may have brought in studies the first grouping did not cover. For each resolved
	 * list, if some non-session study UID of the list is in none of the patient's groups, the
	 * groups are dropped and built again from this list, and studies of the new groups that are
	 * not in the list are appended to it.
	 */
	private void regroupStudies() {
		for (List<IDataInfo> data : resolvedReferences) {
			List<IStudyInfo> studiesToLoad = DataInfoUtilities.getLevel(data, IStudyInfo.class);
			// Lists without a study give no patient to regroup for.
			if (studiesToLoad.isEmpty()) {
				continue;
			}

			PreloadPatientResult patient = getOrCreatePreloadPatientResult(studiesToLoad.get(0).getPatient());
			List<IStudyInfoGroup> groups = patient.getStudyInfoGroups();

			Set<String> studyInstanceUIDsToLoad = studiesToLoad.stream()
					.filter(study -> !DicomUtils.isSessionStudy(study))
					.map(IStudyInfo::getStudyInstanceUID)
					.collect(Collectors.toSet());

			if (!containsAll(groups, studyInstanceUIDsToLoad)) {
				patient.setStudyInfoGroups(null);
				groupStudies(patient, studiesToLoad, data);
			}
		}
	}

	/**
	 * Groups the given studies (unless the patient already has groups) and
	 * adds the studies of the groups that are not among the studies to load
	 * to the additional data.
	 */
	private void groupStudies(PreloadPatientResult patient, List<IStudyInfo> studiesToLoad,
			Collection<IDataInfo> additionalDataToLoad) {
		// Groups are computed only when the patient has none yet, so preset prior groups and
		// earlier groupings are reused. Only studies missing from studiesToLoad are added, to
		// avoid adding requested studies twice.
		List<IStudyInfoGroup> groupedStudies = patient.getStudyInfoGroups();
		if (groupedStudies == null) {
			groupedStudies = StudyGrouping.getInstance().groupStudies(studiesToLoad, patient.getOrCreateManager());
			patient.setStudyInfoGroups(groupedStudies);
		}

		for (IStudyInfoGroup groupedStudy : groupedStudies) {
			for (IStudyInfo study : groupedStudy.getStudies()) {
				if (!studiesToLoad.contains(study)) {
					additionalDataToLoad.add(study);
				}
			}
		}
	}

	private void registerStudies() {
		for (IStudyInfo study : DataInfoUtilities.getLevel(objects, IStudyInfo.class)) {
			dicomCache.registerStudyUsage(study.getStudyUID(), study);
		}
	}

	/**
	 * Applies only to studies whose data source names a thin slice archive in its properties. A
	 * study is expanded with that archive's data unless every series is marked ThinArchive; a
	 * series without the attribute counts as not from the archive. The expansion is appended to
	 * the list passed in.
	 */
	private void checkAndExpandThinSliceArchive(List<IObjectInfo> dataToBeLoaded) {
		List<IStudyInfo> studies = DataInfoUtilities.getLevel(dataToBeLoaded, IStudyInfo.class);

		for (IStudyInfo study : studies) {
			IDataProviderIdentifier id = study.getSource().getIdentifier();
			String thinArchive = id.getPropertiesOwner().properties().getProperty("thinSliceArchive");
			if (thinArchive != null) {
				boolean allFromThinArchive = true;
				for (ISeriesInfo si : study.getSeries()) {
					allFromThinArchive &= (Boolean) si.getAttributes().getProperty("ThinArchive",
							Boolean.FALSE);
				}
				if (!allFromThinArchive) {
					dataToBeLoaded.addAll(ImpaxEECycleListProvider.expandThinSliceArchive(study,
							Base.getConfiguredDataInfoNodeByName(thinArchive)));
				}
			}
		}
	}

	/**
	 * Turns each resolved list into object-level entries. With preferred loading on, only the
	 * object-level entries already in the list are taken; otherwise studies are expanded through
	 * PerformanceUtils, objects are kept as they are and other levels are walked down to objects.
	 */
	private void expandData() {
		for (List<? extends IDataInfo> el : resolvedReferences) {
			List<IObjectInfo> expanded = new ArrayList<>(256);
			if (isPreferredLoadingOfKeyImagesEnabled()) {
				expanded.addAll(DataInfoUtilities.getLevel(el, IObjectInfo.class));
			} else {
				for (IDataInfo item : el) {
					if (item.getHierarchyLevel() == Level.Study) {
						expanded.addAll(PerformanceUtils.getObjectLevel((IStudyInfo) item));
					} else if (item.getHierarchyLevel() == Level.Object) {
						expanded.add((IObjectInfo) item);
					} else {
						expanded.addAll(DataInfoUtilities.getLevel(item, Level.Object));
					}
				}
			}

			if (Base.isUsingThinArchive() && commandType == LoadCommandType.MAIN_STUDY) {
				checkAndExpandThinSliceArchive(expanded);
			}

			// A true result from the memory check stops the whole command: the error message is
			// set, cleanup drops all built data, and objects from lists already handled are
			// dropped with it.
			if (ImpaxEECycleListProvider.checkMemory(expanded)) {
				state = LoadState.Error;
				lastErrorMessage = Messages.getString("ImpaxEECycleListProvider.TooMuchMemory");
				cleanup();
				return;

			}

			// The first list's expansion becomes objects itself, and later lists are appended to
			// it.
			if (objects == null) {
				objects = expanded;
			} else {
				objects.addAll(expanded);
			}
		}

		// Released after expansion; hasMultiplePatients falls back to this field only when
		// patients is null.
		resolvedReferences = null;
	}

	/**
	 * Releases the data built during preloading but keeps objects and resolvedReferences, which
	 * cleanup clears as well.
	 */
	public void cleanUpPreload() {
		patients.clear();
		data2load = null;
		extendedDataToLoad = null;

		sequenceMap.clear();
		objectMap.clear();
		preLoadCompositeObjects.clear();
		preLoadKOObjects.clear();
		preLoadSessionObjects.clear();
		lastSession = null;
		context = null;
	}

	public void cleanup() {
		cleanUpPreload();
		objects = null;
		resolvedReferences = null;
		// Setting Error makes performNextStep return false and addImpl return at once for this
		// command from now on.
		state = LoadState.Error;
	}

	private void evaluateHPs() {
		for (PreloadPatientResult patient : patients.values()) {
			patient.hp = HangingRuntimeManager.getInstance().triggerFirstHPEvaluation(patient.patient);
		}
	}

	/**
	 * Returns -1 when preferred loading is off. Otherwise it prefers the matching study from
	 * extendedDataToLoad and sums the image count of its series, leaving out SR, PR and KO series.
	 * Each series uses NumberOfSeriesRelatedInstances when present, else its number of children.
	 * For example, a CT series with 120, a KO series with 1, and an MR series without the tag but
	 * with 30 children give 150.
	 */
	private int getNumberOfAvailableImages(IStudyInfo study) {
		if (!isPreferredLoadingOfKeyImagesEnabled()) {
			return -1;
		}

		if (extendedDataToLoad != null) {
			List<IStudyInfo> studies = DataInfoUtilities.getLevel(extendedDataToLoad, IStudyInfo.class);
			for (IStudyInfo el : studies) {
				if (el.equalsKey(study)) {
					study = el;
					break;
				}
			}
		}
		int totalCount = 0;
		for (ISeriesInfo series : study.getSeries()) {
			String modality = series.getString(Tag.Modality);
			if (!Modality.SR.dicom().equals(modality) && !Modality.PR.dicom().equals(modality)
					&& !Modality.KO.dicom().equals(modality)) {
				if (series.containsValue(Tag.NumberOfSeriesRelatedInstances)) {
					totalCount += series.getInt(Tag.NumberOfSeriesRelatedInstances);
				} else {
					totalCount += series.children().size();
				}
			}
		}
		return totalCount;
	}

	/**
	 * Patients are keyed by their patient key, so every object of the same patient shares one
	 * PreloadPatientResult.
	 */
	private PreloadPatientResult getOrCreatePreloadPatientResult(IPatientInfo pi) {
		PreloadPatientResult patient = patients.get(pi.getKey());
		if (patient == null) {
			patient = new PreloadPatientResult(pi);

			patients.put(pi.getKey(), patient);
		}
		return patient;
	}

	private IPatientData checkCreatePatient(IPatientInfo pi) {
		return getOrCreatePreloadPatientResult(pi).patient.getPatientData();
	}

	/**
	 * The series may hand back a different instance than the one passed in, and that returned
	 * instance is what objectMap stores. A null iod is still stored, which marks the UID as seen.
	 */
	void addObject(IObjectInfo oi, IImageObjectData iod) {
		if (iod != null) {
			iod = getOrCreateSeriesData(oi).addObject(iod);
		}
		objectMap.put(oi.getSOPInstanceUID(), iod);
	}

	/**
	 * Builds the tree on demand: a new series gets data from its tree parent, and its study is
	 * looked up on the patient data or created through createStudyData, which also marks it as new
	 * for this command. Later objects of the same series only hit sequenceMap.
	 */
	private ISeriesData getOrCreateSeriesData(IObjectInfo oi) {
		ISeriesInfo sei = (ISeriesInfo) oi.getTreeParent();
		ISeriesData sed = sequenceMap.get(sei.getKey());
		if (sed == null) {
			sed = new ImpaxEESeriesData(sei, false);
			sequenceMap.put(sei.getKey(), sed);

			IStudyInfo sti = (IStudyInfo) sei.getTreeParent();
			IPatientInfo pi = (IPatientInfo) sti.getTreeParent();

			IPatientData pd = checkCreatePatient(pi);

			IStudyData std = pd.getStudy(sti.getKey());
			if (std == null) {
				std = createStudyData(pd, sti, getNumberOfAvailableImages(sti));
			}
			sed.setParent(std);
			std.addSeries(sed);
		}
		return sed;
	}

	private IStudyData createStudyData(IPatientData pd, IStudyInfo sti, int numberOfAvailableImages) {
		IStudyData std = dm.createStudy(sti, pd, numberOfAvailableImages, ImpaxEEStudyData.class);
		// Blind reporting takes the new study out of study monitoring.
		if (context != null && context.isBlindReporting()) {
			((ImpaxEEStudyData) std).removeFromStudyMonitoring();
		}

		// Recording the UID here is what later makes loadPrior build groups and containers for the
		// study, and what makes isEmpty false.
		patients.get(pd.getKey()).newStudies.add(sti.getStudyInstanceUID());

		return std;
	}

	/**
	 * Checks by SOP instance UID, so an object already seen, even one stored with null data, is
	 * not added again.
	 */
	void addObjectIfNotAlreadyContained(IObjectInfo objectInfo) {
		if (!objectMap.containsKey(objectInfo.getSOPInstanceUID())) {
			this.addObject(objectInfo);
			LOGGER.debug("Added object to load session of complete current study");
		}
	}

	/**
	 * Only blind reporting suppresses anything. Images that are not secondary capture are kept.
	 * Presentation states and key objects are suppressed. Any other object, such as a secondary
	 * capture image, video or US volume, is suppressed when its secondary capture device model or
	 * its model name is recognised as this product's own. Every suppression is counted for the log
	 * in addImpl.
	 */
	private boolean supressEvidenceDocuments(IObjectInfo oi, String sopClassUID, UIDType type) {
		if (context != null && context.isBlindReporting()) {
			if (type == UIDType.Image && !UIDUtilities.isType(sopClassUID, UIDType.SecondaryCapture)) {
				return false;
			}

			if (type == UIDType.Presentation || type == UIDType.KeyObject) {
				numberSupressedDocuments++;
				return true;
			}

			if (Product.isOwnModelName(oi.getString(Tag.SecondaryCaptureDeviceManufacturerModelName))
					|| Product.isOwnModelName(oi.getString(Tag.ManufacturerModelName))) {
				numberSupressedDocuments++;
				return true;
			}
		}

		return false;
	}

	private boolean isPreferredLoadingOfKeyImagesEnabled() {
		return !ignorePrefLoadingOfKeyImages && preferences.isPreferredLoadingEnabled();
	}

	/**
	 * Returns null for an unknown UID and for a UID stored without image data.
	 */
	IFrameObjectData[] getFramesOfImage(String iuid) {
		IObjectData object = objectMap.get(iuid);
		if (object instanceof IImageObjectData) {
			return ((IImageObjectData) object).frames();
		}
		return null;
	}

	private boolean isLoadForProcessingData() {
		return context != null && context.isLoadForProcessing();
	}

	private String getPreferredHP() {
		return context != null ? context.getPreferredHP() : null;
	}

	private Object getDropTarget() {
		return context != null ? context.getDropTarget() : null;
	}

	/**
	 * Sorts each object by its SOP class base type. Unknown types are logged and dropped, and
	 * waveforms are kept only for ECG. Image-like objects need their for-processing flag to match
	 * the context's; presentation states and some key objects are queued for header preloading.
	 * Composite objects and some structured reports are attached to the patient data as additional
	 * objects.
	 */
	private void addObject(IObjectInfo oi) {
		String sopClassUID = oi.getSOPClassUID();
		UIDType type = UIDUtilities.getBaseType(sopClassUID);
		IPatientData patientData = null;

		if (type == null) {
			LOGGER.warn("Ignoring unknown object:{},{}", oi.getKey(), sopClassUID);
			return;
		}

		switch (type) {
		case Waveform:
			if (UIDUtilities.isType(sopClassUID, UIDType.ECG)) {
				AbstractImageObjectData iod = AbstractImageObjectData.createObjectData(oi, sopClassUID, type);
				addObject(oi, iod);
			}
			break;

		case Video:
		case USVolume:
		case Image:
			// With no context, or a context not loading for processing, only objects that are not
			// for processing pass; with a for-processing context, only for-processing objects
			// pass.
			if (UIDUtilities.isType(sopClassUID, UIDType.ForProcessing) == isLoadForProcessingData()) {
				if (supressEvidenceDocuments(oi, sopClassUID, type)) {
					return;
				}

				AbstractImageObjectData iod = AbstractImageObjectData.createObjectData(oi, sopClassUID, type);
				addObject(oi, iod);
			} else {
				LOGGER.debug("Skipping {} image:" + oi.getKey(),
						isLoadForProcessingData() ? "'for presentation'" : "'for processing'");
			}
			break;

		case Presentation:
			if (supressEvidenceDocuments(oi, sopClassUID, type)) {
				return;
			}
			preLoadPresentationObjects.add(oi);
			break;

		case KeyObject:
			// Key objects of interest, for printing or for conference go to the KO preload, and
			// only these can be suppressed; session key objects go to the session preload; other
			// key objects are dropped.
			if (ReferringObjectType.OF_INTEREST.match(oi) || ReferringObjectType.FOR_PRINTING.match(oi)
					|| ReferringObjectType.FOR_CONFERENCE.match(oi)) {
				if (supressEvidenceDocuments(oi, sopClassUID, type)) {
					return;
				}
				preLoadKOObjects.add(oi);
			} else if (ReferringObjectType.SESSION.match(oi)) {
				preLoadSessionObjects.add(oi);
			}
			break;

		case Composite:
			patientData = checkCreatePatient(oi.getPatient());
			// The first factory that supports the object wins; with no supporting factory the
			// object is still attached to the patient but gets no factory for preloading.
			for (ICompositeObjectDataFactory factory : CompositeObjectDataFactoryProvider.getInstance()
					.getFactories()) {
				if (factory.supportsData(patientData, oi)) {
					preLoadCompositeObjects.put(oi, factory);
					break;
				}
			}
			if (patientData != null) {
				patientData.addAdditionalObjects(oi);
			}
			break;

		case StructuredReport:
			Attributes attributes = oi.getDicomObjectMerged();
			String manufacturer = attributes.getString(Tag.Manufacturer);
			// Only structured reports from this product's own manufacturer or of this one SOP
			// class are attached to the patient; the merged DICOM attributes are read to find the
			// manufacturer.
			if (Product.isOwnManufacturer(manufacturer)
					|| "1.2.840.10008.5.1.4.1.1.88.50".equals(oi.getSOPClassUID())) {
				patientData = checkCreatePatient(oi.getPatient());
				if (patientData != null) {
					patientData.addAdditionalObjects(oi);
				}
			}
			break;

		default:
			break;
		}
	}

	public void preLoadWithFactory(Collection<IObjectInfo> objects2load,
			Map<IObjectInfo, ICompositeObjectDataFactory> factories) {
		preLoadImpl(objects2load, factories);
	}

	/**
	 * Objects from that source type, when a provider can retrieve the instance, are requested
	 * directly and are not registered with waitForHeaders, so preload does not wait for them. All
	 * other session objects go through the blocking preLoad, which also clears that sublist.
	 */
	private void preLoadSession(Collection<IObjectInfo> sessionObjects) {
		List<IObjectInfo> loadStandardWay = new ArrayList<>();

		IMPAXEEWADOInstanceInfo instanceInfo = new IMPAXEEWADOInstanceInfo();

		for (IObjectInfo oi : sessionObjects) {
			String type = oi.getSource().getIdentifier().getType();
			// Session objects from an "AGFADICOMWADO" source are fetched straight through a WADO
			// retriever without waiting, where one is registered; all others go through the
			// blocking header preload.
			if (type.equals("AGFADICOMWADO") && DicomRetrieverProviderFactory.getInstance().canRetrieve(instanceInfo)) {
				IPatientData patient = checkCreatePatient(oi.getPatient());

				PreLoadDicomDataListener listener = new PreLoadDicomDataListener(oi, patient, this);
				IDicomRetriever retriever = DicomRetrieverProviderFactory.getInstance().getProvider(instanceInfo)
						.createDicomRetriever();
				DicomDataRequest request = new DicomDataRequest(
						new OrigSourceObjectInfo(oi.getTreeParent(), oi.getAttributes(), instanceInfo), (byte) 0, null);
				request.setListener(listener);
				retriever.process(request);
			} else {
				loadStandardWay.add(oi);
			}
		}

		if (!loadStandardWay.isEmpty()) {
			preLoad(loadStandardWay);
		}
	}

	/**
	 * Requests the headers of the given objects and waits until they are
	 * delivered. The collection is cleared afterwards.
	 *
	 * @param objects2load
	 *            the collection of objects
	 */
	public void preLoad(Collection<IObjectInfo> objects2load) {
		preLoadImpl(objects2load, null);
	}

	/**
	 * Creates one header request per object, each with a listener bound to the object's patient
	 * data and, when factories are given, the object's composite factory. Each listener is wrapped
	 * by waitForHeaders before the requests are sent, so waitUntilFinished blocks until every one
	 * of them has finished. Factories are looked up before the collection is cleared, and clearing
	 * a map's key set also empties that map.
	 */
	public void preLoadImpl(Collection<IObjectInfo> objects2load,
			Map<IObjectInfo, ICompositeObjectDataFactory> factories) {
		IDicomDataRequester requester = DicomDataRequester.getInstance();
		List<IDicomDataRequest> reqs = new ArrayList<IDicomDataRequest>(objects2load.size());
		for (IObjectInfo oi : objects2load) {
			IDicomDataRequest req = requester.createDicomDataRequest(oi, (byte) 0);
			IPatientData patient = checkCreatePatient(oi.getPatient());
			PreLoadDicomDataListener listener = new PreLoadDicomDataListener(oi, patient, this);
			if (factories != null) {
				listener.setCompositeFactory(factories.get(oi));
			}
			req.setListener(waitForHeaders.addListener(listener));
			reqs.add(req);
		}

		// An empty collection sends nothing and does not wait.
		if (!objects2load.isEmpty()) {
			requester.addRequests(reqs);
			waitForHeaders.waitUntilFinished();
			objects2load.clear();
		}
	}

	/**
	 * Adds all expanded objects and preloads the composite, key object,
	 * presentation and session objects. Blocks while requested headers are
	 * outstanding.
	 */
	private void preload() {
		// work on a copy of the objects
		List<IObjectInfo> copyOfObjects = DataInfoUtilities.cloneData(objects, false);
		// Adding every object first fills the composite, KO, presentation and session lists that
		// the following preloads use, so this loop must come before them.
		for (IObjectInfo object : copyOfObjects) {
			addObject(object);
		}

		preLoadWithFactory(preLoadCompositeObjects.keySet(), preLoadCompositeObjects);
		preLoad(preLoadKOObjects);
		preLoad(preLoadPresentationObjects);

		long t = System.currentTimeMillis();
		preLoadSession(preLoadSessionObjects);
		LOGGER.info("Preloading sessions took {} ms", (System.currentTimeMillis() - t));

		// The marker goes in last so the session thread stops after the sessions queued up to this
		// point.
		sessionQueue.add(new SessionTerminationElement());
	}

	/**
	 * Leaves out base studies of sessions recorded by addSession, so those studies get no study
	 * group in loadPrior.
	 */
	private Set<String> collectNewStudyInstanceUIDs(PreloadPatientResult patient) {
		Set<String> newStudyInstanceUIDs = new HashSet<>();
		for (String studyInstanceUID : patient.newStudies) {
			// skip the base studies of loaded sessions
			if (!sessionBaseStudies.contains(studyInstanceUID)) {
				newStudyInstanceUIDs.add(studyInstanceUID);
			}
		}
		return newStudyInstanceUIDs;
	}

	/**
	 * An empty UID set counts as contained even with null groups; a non-empty set with null groups
	 * does not.
	 */
	private boolean containsAll(List<IStudyInfoGroup> groups, Iterable<String> studyInstanceUIDs) {
		for (String studyInstanceUID : studyInstanceUIDs) {
			if (groups == null || groups.stream().noneMatch(group -> group.containsStudyWithStudyInstanceUID(studyInstanceUID))) {
				return false;
			}
		}
		return true;
	}

	private Map<IStudyDataGroup, IStudyInfoGroup> convertStudyInfoGroupsToStudyDataGroups(PreloadPatientResult patient) {
		return convertStudyInfoGroupsToStudyDataGroups(patient, collectNewStudyInstanceUIDs(patient));
	}

	private Map<IStudyDataGroup, IStudyInfoGroup> convertStudyInfoGroupsToStudyDataGroups(PreloadPatientResult patient,
			Set<String> newStudyInstanceUIDs) {
		List<IStudyInfoGroup> groups = patient.getStudyInfoGroups();
		if (groups == null)
			return Collections.emptyMap();

		Map<IStudyDataGroup, IStudyInfoGroup> result = new HashMap<>(groups.size());

		for (IStudyInfoGroup group : groups) {
			result.putAll(convertStudyGroup(patient.patient, group, newStudyInstanceUIDs));
		}

		return result;
	}

	/**
	 * Only studies this command created and that are not session base studies are used. When all
	 * studies of the group qualify, one data group is built from them. If some do not qualify, or
	 * the patient cannot build the group, each remaining study gets its own group; for example, a
	 * group of three studies with two new ones gives two single-study groups.
	 */
	private Map<IStudyDataGroup, IStudyInfoGroup> convertStudyGroup(IPatientRepresentation patient,
			IStudyInfoGroup group, Set<String> newStudyInstanceUIDs) {
		List<IStudyInfo> allStudies = group.getStudies();
		Map<String, IStudyInfo> filteredStudies = filterStudies(allStudies, newStudyInstanceUIDs);

		if (filteredStudies.isEmpty()) {
			return Collections.emptyMap();
		}

		if (filteredStudies.size() == allStudies.size()) {
			IStudyDataGroup dataGroup = patient.addStudyGroup(group.getGroupDescription(), filteredStudies.keySet());
			if (dataGroup != null) {
				return Collections.singletonMap(dataGroup, group);
			}

			LOGGER.error("Not all studies of group {} are known, grouping disabled", group);
		} else {
			LOGGER.error("Not all studies of group {} are loaded together, grouping disabled", group);
		}

		return addStudyGroupsForUngroupedStudies(patient, filteredStudies.values());
	}

	private Map<String, IStudyInfo> filterStudies(List<IStudyInfo> allStudies, Set<String> studyInstanceUIDsToInclude) {
		Map<String, IStudyInfo> filteredStudies = new HashMap<>(allStudies.size());
		for (IStudyInfo study : allStudies) {
			if (studyInstanceUIDsToInclude.contains(study.getStudyInstanceUID())) {
				filteredStudies.put(study.getKey(), study);
			}
		}
		return filteredStudies;
	}

	private Map<IStudyDataGroup, IStudyInfoGroup> addStudyGroupsForUngroupedStudies(IPatientRepresentation patient,
			Collection<IStudyInfo> studies) {
		Map<IStudyDataGroup, IStudyInfoGroup> result = new HashMap<>(studies.size());
		for (IStudyInfo study : studies) {
			String studyKey = study.getKey();
			// A null result means the representation does not know the study, which is logged and
			// skipped.
			IStudyDataGroup dataGroup = patient.addStudyGroup(studyKey);
			if (dataGroup == null) {
				LOGGER.error("Study {} is unknown, will not be loaded", studyKey);
			} else {
				result.put(dataGroup,
						IStudyInfoGroup.create(study));
			}
		}

		return result;
	}

	// creates the study containers (with relevant priors, if requested) for
	// the new base studies of each patient
	private void loadPrior() {
		for (PreloadPatientResult patient : patients.values()) {

			if (!patient.newStudies.isEmpty()) {
				// The map ties each data group back to its info group, which findRelevantPriors
				// needs as the base study.
				Map<IStudyDataGroup, IStudyInfoGroup> baseStudiesMap = convertStudyInfoGroupsToStudyDataGroups(patient);

				List<IStudyDataGroup> baseStudies = new ArrayList<>(baseStudiesMap.keySet());
				// An explicit study ordering in the context takes precedence over the default
				// group comparator.
				if (context != null && context.getExplicitStudyOrdering() != null) {
					Collections.sort(baseStudies, new SortByList(context.getExplicitStudyOrdering()));
				} else {
					Collections.sort(baseStudies, StudyGroupComparator.INSTANCE);
				}

				for (IStudyDataGroup study : baseStudies) {
					// With loadPriors, every base group gets a container with its relevant priors;
					// without it, only MAIN_STUDY commands get containers, without priors, and
					// other command types get none.
					if (loadPriors) {
						createStudyContainer(patient, study, findRelevantPriors(patient, baseStudiesMap.get(study)));
					} else if (commandType == LoadCommandType.MAIN_STUDY) {
						ImpaxEEStudyContainer sCon = new ImpaxEEStudyContainer(study, getPreferredHP(), getID());
						patient.addContainer(sCon);
					}
				}
			}
		}
	}

	/**
	 * Waits up to 20 seconds for the relevancy manager; an interrupt or a timeout is logged and
	 * yields an empty list, so the container is built without priors.
	 */
	private List<IStudyInfoGroup> findRelevantPriors(PreloadPatientResult patient, IStudyInfoGroup baseStudy) {
		try {
			return patient.getOrCreateManager().findRelevantPriors(baseStudy, 20L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn("Waiting for priors interrupted");
		} catch (TimeoutException e) {
			LOGGER.warn("Priors not found in time");
		}
		return Collections.emptyList();
	}

	/**
	 * Reduces the data to the preferably loaded objects (plus data with
	 * presentation states) if preferred loading is enabled.
	 *
	 * @param dataList
	 *            the List of data
	 * @return the List with the data
	 */
	private Collection<? extends IDataInfo> handleLoadingKOOnly(Collection<? extends IDataInfo> dataList) {
		if (CollectionUtils.isEmpty(dataList)) {
			return Collections.emptyList();
		}

		if (!isPreferredLoadingOfKeyImagesEnabled()) {
			return dataList;
		}

		List<IDataInfo> toOpen = new ArrayList<>();
		List<IDataInfo> prData = new ArrayList<>();

		for (IDataInfo data : dataList) {
			IReferencedObjectProvider p = ReferencedObjectProviderFactory.getInstance()
					.getSupportedReferencedObjectProvider(data.getSource());

			if (preferences.matchesPreferablyLoadedType(data, p)) {
				// A positive result means the data's level comes before Series in the Level order,
				// so its children are examined instead of the element itself.
				if (Level.Series.compareTo(data.getHierarchyLevel()) > 0) {
					toOpen.addAll(handleLoadingKOOnly(data.children()));
				} else {
					toOpen.add(data);
				}
			}
			// studies are opened as a whole
			else if (Level.Study == data.getHierarchyLevel()) {
				toOpen.add(data);
			} else if (p != null && p.referencedObjectsAvailable(data,
					Collections.singletonList(ReferringObjectType.PRESENTATION_STATE), false)) {
				// a pr is available but the data is not of a preferably loaded type
				if (Level.Series.compareTo(data.getHierarchyLevel()) > 0) {
					prData.addAll(handleLoadingKOOnly(data.children()));
				} else {
					prData.add(data);
				}
			}
		}

		// if there is nothing to open, we have to open everything!
		if (toOpen.isEmpty()) {
			return dataList;
		}
		toOpen.addAll(prData);

		return toOpen;
	}

	/**
	 * Returns true as soon as any element is not a study. A study counts only when its children
	 * are loaded and either NumberOfStudyRelatedSeries is missing, or the loaded series count
	 * differs from it while PR is among its modalities. Studies without loaded children never
	 * force the check.
	 */
	private boolean needToCheckPRs(Collection<? extends IDataInfo> data) {
		for (IDataInfo el : data) {
			if (el.getHierarchyLevel() != Level.Study)
				return true;
			if (el.childrenAvailable()) {
				if (el.containsValue(Tag.NumberOfStudyRelatedSeries)) {
					int seriesNumber = el.getInt(Tag.NumberOfStudyRelatedSeries);
					String[] mods = el.getAttributes().getStrings(Tag.ModalitiesInStudy);
					if (el.children().size() != seriesNumber && ArrayUtils.contains(mods, "PR")) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Resolves the referenced objects and records errors instead of throwing
	 * them.
	 *
	 * @param dataList
	 *            the data to be opened
	 * @return a List of List of data. The outer part represents non-merged
	 *         patients
	 */
	private List<List<IDataInfo>> handleReferencedObjectsChecked(Collection<? extends IDataInfo> dataList) {
		try {
			return handleReferencedObjects(dataList);
		} catch (InvalidSessionLoadAbortion session) {
			if (!interactive) {
				lastException = session;
			}
			state = LoadState.Error;
			LOGGER.warn("Session abort", session);
		} catch (ReferencesNotFoundException refs) {
			if (!interactive) {
				lastException = refs;
			}
			state = LoadState.Error;
			LOGGER.warn("References problem", refs);
		}

		return Collections.emptyList();
	}

	/**
	 * Identifies the (optional) presentation states and key objects
	 * corresponding to the data and also returns the data itself. Merged
	 * patients are split into separate lists.
	 *
	 * @param dataList
	 *            the elements which should be loaded.
	 * @return the relevant objects of the dataList
	 */
	private List<List<IDataInfo>> handleReferencedObjects(Collection<? extends IDataInfo> dataList)
			throws InvalidSessionLoadAbortion, ReferencesNotFoundException {
		if (CollectionUtils.isEmpty(dataList)) {
			return Collections.emptyList();
		}

		// With preferred loading, only the preferred types plus sessions are queried; otherwise
		// all reference types are.
		List<ReferringObjectType> types = new ArrayList<>(ReferringObjectType.values().length);

		if (isPreferredLoadingOfKeyImagesEnabled()) {
			types.addAll(preferences.getPreferablyLoadedTypes());
			types.add(ReferringObjectType.SESSION);
		} else {
			types.addAll(ReferencedObjectUtilities.getAllTypes());
		}

		Iterator<? extends IDataInfo> it = dataList.iterator();
		List<IDataInfo> toAdd = new ArrayList<>();
		while (it.hasNext()) {
			IDataInfo el = it.next();
			if (el instanceof IPatientInfo) {
				it.remove();
				toAdd.addAll(DataInfoUtilities.getLevel(el, Level.Study));
			}
		}

		((Collection<IDataInfo>) dataList).addAll(toAdd);

		if (!needToCheckPRs(dataList)) {
			types.remove(ReferringObjectType.PRESENTATION_STATE);
		}

		ReferencedObjectUtilities.ReferencedResult result = ReferencedObjectUtilities.getReferencedObjects(dataList,
				types, interactive);

		// Equal sizes mean the references added nothing. If all series in the data are key object
		// series, including the case of no series at all, the reference types not yet queried are
		// fetched in a second, interactive query whose result replaces the first.
		if (isPreferredLoadingOfKeyImagesEnabled() && result.toOpen.size() == dataList.size()) {
			// only key object series: query the remaining reference types too
			boolean justKO = true;
			List<ISeriesInfo> series = DataInfoUtilities.getLevel(dataList, ISeriesInfo.class);
			for (ISeriesInfo s : series) {
				if (! "KO".equals(s.getString(Tag.Modality))) {
					justKO = false;
					break;
				}
			}

			if (justKO) {
				List<ReferringObjectType> refTypesToQuery = new ArrayList<>(ReferencedObjectUtilities.getAllTypes());
				refTypesToQuery.removeAll(types); // skip the types already queried
				result = ReferencedObjectUtilities.getReferencedObjects(dataList, refTypesToQuery, true);
			}
		}

		if (result.containsMergedData()) {
			// Merged data goes on only when the command is interactive and the cycle list confirms
			// the merge; the result is then split into one list per patient. Otherwise nothing is
			// loaded, and a non-interactive command is also set to Error.
			if (interactive && cycleList.markPatientsMerged(result)) {
				temporaryMergedSession = true;
				List<IPatientInfo> patients2 = DataInfoUtilities.getLevel(result.toOpen, IPatientInfo.class);
				if (patients2.size() == 1) {
					return Collections.singletonList(result.toOpen);
				}

				List<List<IDataInfo>> splittedResult = new ArrayList<>(patients2.size());

				for (IPatientInfo el : patients2) {
					splittedResult.add(DataInfoUtilities.extractChildrenBelongingToParent(el, result.toOpen));
				}

				return splittedResult;

			} else {
				if (!interactive) {
					state = LoadState.Error;
				}

				return Collections.emptyList();
			}

		} else {
			return Collections.singletonList(result.toOpen);
		}
	}

	private void resolveReferences() {
		resolvedReferences = new ArrayList<>();
		// Reduction to preferred data happens before the reference lookup, so references are
		// resolved only for what will actually be opened.
		Collection<? extends IDataInfo> toOpen = handleLoadingKOOnly(extendedDataToLoad);
		long t = System.currentTimeMillis();
		List<List<IDataInfo>> list = handleReferencedObjectsChecked(toOpen);

		long diff = System.currentTimeMillis() - t;
		if (diff > 10) {
			LOGGER.info("Expanding session/ko took:{}ms", diff);
		}

		for (List<IDataInfo> el : list) {
			if (!el.isEmpty()) {
				// Every opened study is reported to the profiler. A study whose status is not
				// READ, including one with no status, marks the command as having unreported
				// studies.
				for (IStudyInfo study : DataInfoUtilities.getLevel(el, IStudyInfo.class)) {
					profiler.addStudyOpened(study, commandType == LoadCommandType.PRIOR);
					String status = study.getString(Tag.StudyStatusID);
					if (!"READ".equals(status)) {
						hasUnreportedStudies = true;
					}
				}

				// Empty lists are left out, so each entry of resolvedReferences holds data.
				resolvedReferences.add(el);
			}
		}
	}

	@Override
	public void performAllSteps() {
		boolean tocontinue = true;
		do {
			tocontinue = performNextStep();
		} while (tocontinue);
	}

	/**
	 * Stops once the state reaches the target in LoadState order, or earlier when a final state
	 * stops the steps.
	 */
	@Override
	public void performTillState(LoadState targetState) {
		while (state.compareTo(targetState) < 0) {
			boolean tocontinue = performNextStep();
			if (!tocontinue)
				return;
		}
	}

	/**
	 * Keeps the session with the latest creation time; for equal times the session added first
	 * stays. Every session is queued regardless.
	 */
	public void addSession(SessionBuilder session) {
		if (lastSession == null || lastSession.getCreationDateTime().before(session.getCreationDateTime())) {
			lastSession = session;
		}

		sessionQueue.add(session);
		// Base studies of sessions preferred over hanging protocols are recorded so
		// collectNewStudyInstanceUIDs can keep them out of the study groups built in loadPrior;
		// otherwise a hanging protocol hangs them and the session is only offered.
		if (Config.impaxee.jvision.HANGMAN.preferSessionsOverHangingProtocols.get()) {
			sessionBaseStudies.add(session.getDataset().getString(Tag.StudyInstanceUID));
		}
	}

	@Override
	public void cancel() {
		// Done and Error are left as they are, so cancel has no effect on a finished or failed
		// command.
		if (state != LoadState.Done && state != LoadState.Error) {
			LOGGER.info("Job canceled, because of further job: {}", this);

			canceled = true;
			state = LoadState.Canceled;
		}
	}

	@Override
	public void addToImageArea() {
		addImpl(false);
	}

	@Override
	public void display() {
		addImpl(true);
	}

	/**
	 * Completes any remaining steps and demands Done before anything is shown. For each patient it
	 * adds the data to the DataManager, assigns containers to base groups that have none, and
	 * applies a stored hanging protocol. It then starts session processing, displays the first
	 * patient or the latest session, and ends with cleanup.
	 */
	private void addImpl(boolean display) {
		if (state == LoadState.Error || state == LoadState.Canceled) {
			return;
		}

		if (state != LoadState.Done) {
			performAllSteps();
		}

		if (state != LoadState.Done) {
			throw new IllegalStateException();
		}

		if (getPreferredHP() != null) {
			HangingCaseDisplay.prepareWaitForHP();
		}

		if (numberSupressedDocuments > 0) {
			LOGGER.info("Evidence objects were supressed:" + numberSupressedDocuments);
		}

		// The flag is checked even in Done, because a cancel during the steps may have been
		// overwritten when performNextStep set the next state.
		if (canceled) {
			LOGGER.info("Stop canceled loading task");
			return;
		}

		boolean firstPatient = true;

		IDisplaySet displaySet = null;

		for (PreloadPatientResult patient : patients.values()) {
			Pair<IPatientRepresentation, SplitAndSortChangeSet> addResult = dm.addPatient(patient.patient,
			        patient.patient.getPatientData().getSeries());

			// A null result ends the whole add: later patients are skipped, sessions are not
			// processed and cleanup is not called.
			if (addResult == null) {
				// patient data was not imported, because user aborted
				LOGGER.info("User aborted data load");
				return;
			}

			// The DataManager may return a different representation, so the containers, hanging
			// protocol and display below use the returned one.
			patient.patient = addResult.getLeft();
			if (firstPatient && getDropTarget() != null
			        && !addResult.getRight().getDisplaySetsAdded().isEmpty()) {
				// only remember the first display set (if present)
				// if there is an image drop target
				displaySet = addResult.getRight().getDisplaySetsAdded().get(0);
			}

			for (IStudyContainer container : patient.getStudyContainers()) {
				if (!patient.patient.hasContainerForBaseStudyGroup(container.getBaseStudy().getIdentifier())) {
					// only assign containers for base study groups that
					// have none yet
					patient.patient.addStudyContainer(container);
				}
			}

			if (patient.hp != null) {
				patient.patient.applyHangingProtocol(patient.hp.hp, patient.hp.container);

				HangingRuntimeManager.getInstance().triggerFurtherHPEvaluation(patient.patient, patient.hp);
			}

			firstPatient = false;
		}

		processSessions();

		// isEmpty means no new study was created, in which case nothing is displayed; without
		// display, the latest session may still become the active hanging.
		if (display && !isEmpty()) {
			if (lastSession == null) {
				dsm.displayCurrentPatient(patients.values().iterator().next().patient.getPatientKey());

				if (getDropTarget() instanceof VisDisplay2 && displaySet != null) {
					((VisDisplay2) getDropTarget()).initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
				}
			} else {
				lastSession.display();
			}
			FocusUtil.requestFocusAfterImageLoading(JVision2.getMainFrame(), LTAUtil.getMainWindow());
		} else {
			if (lastSession != null) {
				lastSession.setSessionAsActiveHangingIfAppropriate();
			}
		}

		cleanup();
	}

	private void processSessions() {
		// Processing runs on a new thread, so addImpl does not wait for session builders to
		// finish.
		if (!sessionQueue.isEmpty()) {
			final Thread t = new Thread(new ProcessSessions());
			t.start();
		}
	}

	/**
	 * A no-op marker: ProcessSessions runs it like any entry and stops after it.
	 */
	private static class SessionTerminationElement implements Runnable {
		@Override
		public void run() {
			// only marks the end of the session queue
		}
	}

	/**
	 * take blocks until an entry arrives, so the thread stays alive until the marker from preload
	 * has been taken.
	 */
	private class ProcessSessions implements Runnable {

		@Override
		public void run() {
			Runnable sessionBuilder = null;
			do {
				try {
					sessionBuilder = sessionQueue.take();
				} catch (InterruptedException e) {
					LOGGER.warn("Error on parsing session", e);
				}

				if (sessionBuilder != null) {
					sessionBuilder.run();
				}
			} while (!(sessionBuilder instanceof SessionTerminationElement));
		}
	}

	/**
	 * Sorts study groups by the lowest position of their studies' instance
	 * UIDs in a given list.
	 */
	private static class SortByList implements Comparator<IStudyDataGroup> {

		private List<String> template;

		public SortByList(List<String> template) {
			this.template = template;
		}

		@Override
		public int compare(IStudyDataGroup o1, IStudyDataGroup o2) {
			int idx1 = getMinimumIndexOf(o1);
			int idx2 = getMinimumIndexOf(o2);
			return Integer.compare(idx1, idx2);
		}

		private int getMinimumIndexOf(IStudyDataGroup group) {
			int minimumIndex = Integer.MAX_VALUE;
			for (IStudyData study : group.getStudies()) {
				int index = template.indexOf(study.getStudyInstanceUID());
				if (index >= 0 && index < minimumIndex) {
					minimumIndex = index;
				}
			}
			return minimumIndex;
		}
	}

	/**
	 * Interactive commands prefetch nothing. Otherwise the studies of the first prior group are
	 * prefetched, or of the first two groups when there are more.
	 */
	private List<IStudyInfo> getPriorsToPrefetch(List<IStudyInfoGroup> priors) {
		if (interactive || priors.isEmpty()) {
			return Collections.emptyList();
		}

		if (priors.size() == 1) {
			return priors.get(0).getStudies();
		}

		return priors.subList(0, 2).stream()
				.flatMap(group -> group.getStudies().stream())
				.collect(Collectors.toList());
	}

	private void createStudyContainer(PreloadPatientResult patient, IStudyDataGroup baseStudy,
			List<IStudyInfoGroup> groupedRelevantPriors) {

		ImpaxEEStudyContainer studyContainer = new ImpaxEEStudyContainer(baseStudy,
		        getPreferredHP(), getID());
		// Only the object level of these priors is fetched here, ahead of display; the returned
		// objects are not kept.
		for (IStudyInfo prior : getPriorsToPrefetch(groupedRelevantPriors)) {
			PerformanceUtils.getObjectLevel(prior);
		}

		studyContainer.setPriors(groupedRelevantPriors);

		patient.addContainer(studyContainer);
	}

	/**
	 * True when no patient got a new study from this command, which is also the case after cleanup
	 * has emptied the patients.
	 */
	public boolean isEmpty() {
		for (PreloadPatientResult patient : patients.values()) {
			if (!patient.newStudies.isEmpty())
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows the stored hash alone, so it matches hashCode: commands over the same
		// data keys and loadPriors value are equal whatever their type or context.
		return (obj instanceof LoadCommand) && hashCode == ((LoadCommand) obj).hashCode;
	}

	/**
	 * Scales the state's position in LoadState to a rough percentage using integer division, so
	 * the step is 100 / Done.ordinal() rounded down and Done may come out below 100.
	 */
	public int getPrefetchState() {
		return state.ordinal() * (100 / LoadState.Done.ordinal());
	}

	/**
	 * Decided once in the constructor from the data's levels and study modalities.
	 */
	public boolean shouldBePrefetched() {
		return shouldBePrefetched;
	}

}
