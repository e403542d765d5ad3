/*
 * Bridges the worklist's cycle list to the image viewer. It turns requested patient, study, series
 * and object infos into load commands, runs them, and removes or displays data already held by the
 * DataManager. Loading goes through addToCycleListImpl, which merges duplicate patient trees,
 * checks patient-count and permission rules, cancels the previous batch of commands and hands the
 * new batch to LoadRunnable on the caller's thread or a new one. Selection and data manager events
 * come back through two inner listeners. These rebuild a DisplayedStudies snapshot, send it to the
 * text area as an event and forward it to registered ICycleListProviderListeners. Temporary
 * patient merges, thin slice archive expansion and a memory check are offered as helpers.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.util.FocusUtil;
import com.renvorio.pacs.base.swing.util.ProgressUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.data.manager.IDisplaySetListener;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEPatientData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyContainer;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.impaxee.glue.monitoring.AutomaticStudyMonitoring;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.cycling.ICycleListProviderListener;
import com.renvorio.pacs.listtext.cycling.IDisplayedStudies;
import com.renvorio.pacs.listtext.cycling.ILoadCommand;
import com.renvorio.pacs.listtext.cycling.LoadContext;
import com.renvorio.pacs.listtext.cycling.RelevancyManager;
import com.renvorio.pacs.listtext.cycling.prefs.CycleListPreferences;
import com.renvorio.pacs.listtext.cycling.prefs.ICycleListPreferences;
import com.renvorio.pacs.listtext.lta.base.LTAMessage;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.base.worklists.INormalizedWorklist;
import com.renvorio.pacs.listtext.lta.base.worklists.NormalizedWorklistManager;
import com.renvorio.pacs.listtext.lta.filter.FilterHelper;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.StudyGrouping;
import com.renvorio.pacs.listtext.lta.util.PerformanceUtils;
import com.renvorio.pacs.listtext.lta.util.SendError;
import com.renvorio.pacs.listtext.lta.util.SimplePatient;
import com.renvorio.pacs.listtext.lta.util.StudyList;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.IDataSelectionListener;
import com.dordarex.jvision.patinfo.studies.StudyAgeChecker;
import com.dordarex.util.message.Message;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ImpaxEECycleListProvider implements ICycleListProvider {

	private static final ALogger logger = ALogger.getLogger(ImpaxEECycleListProvider.class);
	/**
	 * Double clicks to open a study are ignored within this time span.
	 */
	private static final long IGNORED_DOUBLE_CLICK_TIME = 2000L;

	/**
	 * Memory that is considered as permanently occupied and not available for image data.
	 */
	private static final long FIX_OCCUPIED_MEMORY = (Product.isReducedVersion() ? 80 : 180) * 1024 * 1024;
	/**
	 * Memory available for loading image data.
	 */
	public static final long AVAILABLE_MEMORY = Math.round((Runtime.getRuntime().maxMemory() - FIX_OCCUPIED_MEMORY)
			* Config.impaxee.jvision.memory.FillLimit.get());

	protected final IEventEngine eventEngine = EventEngineFactory.getInstance();
	protected final int TEXT_AREA_CANCEL_INIT_REQUEST_EVENT = eventEngine
			.getEventID("TEXT_AREA_CANCEL_INIT_REQUEST");

	/**
	 * When false, displayed-study changes still reach listeners, but no text area init request is
	 * sent; setTextAreaSyncEnabled toggles it.
	 */
	protected boolean syncTextArea = true;

	private IDataSelectionListener dataSelectionListener;
	private RemovingDataManagerListener dataManagerListener;

	private static final DataManager dm = DataManager.getInstance();

	private final ICycleListPreferences prefs;

	/**
	 * Only read and written inside invokeLater runnables, so it is touched on the event dispatch
	 * thread alone, and at most one indicator exists at a time.
	 */
	private IActivityIndicator activityIndicator;
	/**
	 * A copy-on-write list lets the fire methods iterate without locking while other threads add
	 * listeners.
	 */
	private List<ICycleListProviderListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * for double click detection.
	 */
	private int lastOpenedDataHashCode;
	/**
	 * Together with the hash code above, this records the last request that was accepted, not the
	 * last one attempted.
	 */
	private long lastOpenedDataTimestamp;

	/**
	 * Serialises text area synchronisation so that concurrent callers cannot interleave building
	 * and sending their init events.
	 */
	private Object syncMonitor = new Object();

	/**
	 * Tracks the latest batch so the next load can cancel it, without keeping the batch alive once
	 * nothing else refers to it.
	 */
	private WeakReference<List<ILoadCommand>> lastLoadCommandsRef = null;

	/**
	 * Used to determine whether remove messages should be considered at all based on whether the user can load multiple patients.
	 */
	private boolean handleRemoveMessagesBasedOnIAConfiguration;

	/**
	 * Registers a selection listener and a data manager listener on the shared singletons, so
	 * display changes and removals reach this provider's listeners as soon as it is built. The
	 * remote-removal flag is read only once here, so removeFromCycleList does not see later
	 * configuration changes. Study monitoring and the study age checker are initialised last.
	 */
	public ImpaxEECycleListProvider() {
		dataSelectionListener = new PatientAndHangingDataSelectionListener();
		dataManagerListener = new RemovingDataManagerListener();

		prefs = new CycleListPreferences(ConfigurationProviderFactory.getConfig());
		handleRemoveMessagesBasedOnIAConfiguration = ConfigurationProviderFactory.getConfig().getBoolean(
				"listtext.service.removeDataBasedOnSettingInIA");

		DataSelectionManager.getInstance().addListener(dataSelectionListener);

		DataManager.getInstance().addListener(dataManagerListener);
		DataManager.getInstance().addDisplaySetListener(dataManagerListener);

		AutomaticStudyMonitoring.init();
		StudyAgeChecker.init();
	}

	/**
	 * Walks every loaded patient's hanging sessions and collects their study instances; the
	 * HashSet drops repeats and sessions without one, so the array order is unspecified.
	 */
	public IStudyInfo[] getSessions() {
		HashSet<IStudyInfo> sessions = new HashSet<>();

		for (IPatientRepresentation pat : DataManager.getInstance().getPatientRepresentations()) {
			for (IHangingSession session : pat.getSessions()) {
				IStudyInfo sessionStudyInfo = session.getStudyInstance();
				if (sessionStudyInfo != null) {
					sessions.add(sessionStudyInfo);
				}
			}
		}

		return sessions.toArray(new IStudyInfo[sessions.size()]);
	}

	/**
	 * Collects the data info of every study the DataManager holds, keeping first-seen order and
	 * skipping nulls and repeats. Each study is cast to ImpaxEEStudyData, so any other IStudyData
	 * type here throws ClassCastException.
	 */
	public IStudyInfo[] getStudies() {
		List<IStudyInfo> studies = new ArrayList<>();

		for (IStudyData studyData : DataManager.getInstance().getAllStudies()) {
			IStudyInfo study = ((ImpaxEEStudyData) studyData).getDataInfo();
			if (study != null && !studies.contains(study)) {
				studies.add(study);
			}
		}

		return studies.toArray(new IStudyInfo[studies.size()]);
	}

	@Override
	public IStudyInfo[] getDisplayedStudies() {
		return getDisplayedStudies(DataSelectionManager.getInstance().getCurrentPatient());
	}

	/**
	 * Returns the infos of the given patient's studies, ignoring studies that are not
	 * ImpaxEEStudyData; a null patient yields an empty array.
	 */
	private IStudyInfo[] getDisplayedStudies(IPatientRepresentation currentPatient) {
		List<IStudyInfo> studies = new ArrayList<>();

		if (currentPatient != null) {
			for (IStudyData study : currentPatient.getPatientData().getStudies()) {
				if (study instanceof ImpaxEEStudyData) {
					studies.add(((ImpaxEEStudyData) study).getDataInfo());
				}
			}
		}

		return studies.toArray(new IStudyInfo[studies.size()]);
	}

	/**
	 * Builds the snapshot sent to the text area and listeners: the active study key, plus, when
	 * the hanging has a study container, its base study group, the key of its first base study and
	 * its relevant priors. Without a container these are null, null and an empty list, and a null
	 * study array becomes an empty list.
	 */
	private DisplayedStudies getDisplayedStudies(IStudyInfo[] displayedStudies, IStudyData activeStudy,
			IHanging hanging) {

		IStudyInfoGroup baseStudy;
		String firstBaseStudyKey;
		List<IStudyInfoGroup> relevantPriors;
		if (hanging != null && hanging.getStudyContainer() != null) {
			IStudyContainer container = hanging.getStudyContainer();
			baseStudy = container.getBaseStudy().toQueryObjects();
			firstBaseStudyKey = HangingUtil.getFirstBaseStudy(hanging).getKey();

			int relevantPriorCount = container.getRelevantPriorCount();
			relevantPriors = new ArrayList<>(relevantPriorCount);
			// Priors are read by index from zero up to the container's count, so a count of 3
			// yields priors 0, 1 and 2 in that order.
			for (int i = 0; i < relevantPriorCount; i++) {
				relevantPriors.add(container.getPriorInfo(i));
			}
		} else {
			baseStudy = null;
			firstBaseStudyKey = null;
			relevantPriors = Collections.emptyList();
		}

		return new DisplayedStudies(activeStudy == null ? null : activeStudy.getKey(), baseStudy, firstBaseStudyKey,
				relevantPriors, displayedStudies == null ? Collections.<IStudyInfo> emptyList()
						: Arrays.asList(displayedStudies));
	}

	/**
	 * Matches by getStudyUID against the current patient's displayed studies; a null UID or no
	 * current patient gives false.
	 */
	public boolean isStudyDisplayed(String studyUID) {
		if (studyUID != null) {
			IStudyInfo[] studies = getDisplayedStudies();
			for (IStudyInfo study : studies) {
				if (studyUID.equals(study.getStudyUID())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when no patient is current or when its data is not an ImpaxEEPatientData.
	 */
	public IPatientInfo getDisplayedPatient() {
		IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
		if (currentPatient != null) {
			IPatientData patientData = currentPatient.getPatientData();
			if (patientData instanceof ImpaxEEPatientData) {
				return ((ImpaxEEPatientData) patientData).getDataInfo();
			}
		}
		return null;
	}

	/**
	 * Every patient in data whose key differs from patient2see's is marked as temporarily merged
	 * into it, and everything is loaded and displayed with multiple patients allowed for this
	 * call.
	 */
	public boolean mergePatientsAndDisplay(IPatientInfo patient2see, List<? extends IDataInfo> data) throws Exception {
		List<IPatientInfo> patients = DataInfoUtilities.getLevel(data, IPatientInfo.class);
		List<String> keys = new ArrayList<>();
		String mainKey = patient2see.getKey();
		IPatientInfo mainPatient = null;
		for (IPatientInfo patient : patients) {
			if (!patient.getKey().equals(mainKey)) {
				keys.add(patient.getKey());
			} else {
				mainPatient = patient;
			}
		}

		if (mainPatient != null) {

			dm.markTemporaryMerged(mainKey, keys);

			List<IDataInfo> data2load = new ArrayList<>();
			// data of the main patient is loaded first
			List<IDataInfo> mainData = DataInfoUtilities.extractChildrenBelongingToParent(mainPatient, data);
			data2load.addAll(mainData);
			// Removing the extracted entries keeps the next line from adding them twice; this
			// modifies the caller's list.
			data.removeAll(mainData);
			data2load.addAll(data);

			return addToCycleListImpl(data2load, false, true, new LoadContext().setAllowMultiplePatients(true));
		} else {
			// Even when data holds no patient with the main key, the merge is recorded under that
			// key and the data is loaded in its given order.
			dm.markTemporaryMerged(mainKey, keys);
			return addToCycleListImpl(data, false, true, new LoadContext().setAllowMultiplePatients(true));
		}
	}

	/**
	 * The LoadOnlyOnePatient setting forbids several patients, but a LoadContext can still allow
	 * them for a single call in addToCycleListImpl.
	 */
	private boolean areMultiplePatientsAllowed() {
		return !Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get();
	}

	public boolean isCurrentWorklistInConference() {
		INormalizedWorklist openedWorklist = NormalizedWorklistManager.getInstance().getOpenedWorklist();
		if (openedWorklist != null) {
			if (openedWorklist.isInConference()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A patient can be merged only if it is neither loaded already nor part of an existing
	 * temporary merge.
	 */
	public boolean canPatientBeMerged(IPatientInfo patient) {
		if (dm.getPatient(patient.getKey()) != null) {
			return false;
		}
		return !dm.isTemporaryMergeActiveForPatient(patient.getKey());

	}

	public boolean isPatientMergedTo(IPatientInfo masterPatient, IPatientInfo mergedPatient) {
		return dm.isPatientMergedTo(masterPatient.getKey(), mergedPatient.getKey());
	}

	/**
	 * Builds the snapshot once and uses it for the text area, when sync is enabled, and for
	 * listener notification, which happens regardless of that setting.
	 */
	public void handleDisplayedStudiesChanged(IStudyInfo[] displayedStudies, IStudyData currentStudy, IHanging hanging) {
		DisplayedStudies studies = getDisplayedStudies(displayedStudies, currentStudy, hanging);

		if (syncTextArea) {
			syncTextArea(studies);
		}

		fireDisplayedStudiesChanged(studies, hanging == null ? null : hanging.getStudyContainer());
	}

	@Override
	public void showMessagePopup(String text, Integer timeout) {
		Message.showMessagePopup(text, timeout);
	}

	public void removeAllFromCycleList(boolean receivedFromOutside) {
		DataManager.getInstance().removeAllPatients(true, receivedFromOutside);
	}

	/**
	 * The check and the creation run later on the event dispatch thread, so the method's lock
	 * guards only the scheduling; a call made while an indicator exists does nothing once its
	 * runnable runs.
	 */
	public synchronized void showActivityIndicator() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (activityIndicator != null) {
					return;
				}

				// Creation errors are not propagated, so the load carries on without waiting on
				// the indicator.
				try {
					activityIndicator = ProgressUtil.createActivityIndicator(JVision2.getMainFrame(), LayoutConfig
							.getInstance().getScreenColumns(), true, IActivityIndicator.DisplayMode.LAYER);
					activityIndicator.setText(Messages.getString("ImpaxEECycleListProvider.FetchData"));
					activityIndicator.show();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Queued on the same event dispatch thread as the show runnable; because invokeLater keeps
	 * call order, a hide queued after a show closes the indicator that show created.
	 */
	public synchronized void hideActivityIndicator() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (activityIndicator != null) {
					activityIndicator.close();
					activityIndicator = null;
				}
			}
		});
	}

	/**
	 * Loads without displaying; the double-click filter applies only to the three-argument display
	 * variant.
	 */
	@Override
	public final boolean addToCycleList(List<? extends IDataInfo> data, boolean usePriorRules, LoadContext context)
			throws Exception {
		return addToCycleListImpl(data, usePriorRules, false, context);
	}

	@Override
	public final boolean addToCycleListAndDisplay(List<? extends IDataInfo> data, boolean usePriorRules)
			throws Exception {
		// Loads and displays the first patient with no load context and without the double-click
		// filter.
		return addToCycleListImpl(data, usePriorRules, true, null);
	}

	@Override
	public boolean addToCycleListAndDisplay(List<? extends IDataInfo> data, boolean usePriorRules, LoadContext context)
			throws Exception {
		// Drops a request when its list hash equals the last accepted one within
		// IGNORED_DOUBLE_CLICK_TIME. For example, the same studies requested at 10000 ms and again
		// at 11500 ms differ by 1500 ms, under 2000, so the second call returns false; at 12100 ms
		// they would load again. Any list with an equal hash code counts as the same request.
		int newHashCode = data.hashCode();
		long newTime = System.currentTimeMillis();
		if (lastOpenedDataHashCode == newHashCode && newTime - lastOpenedDataTimestamp < IGNORED_DOUBLE_CLICK_TIME) {
			logger.info("Ignored double click");
			return false;
		}

		// Only accepted requests update these values, so a run of clicks is measured from the last
		// load, not from the last click.
		lastOpenedDataHashCode = newHashCode;
		lastOpenedDataTimestamp = newTime;

		return addToCycleListImpl(data, usePriorRules, true, context);
	}

	/**
	 * Retrieves the {@link IPatientInfo} at the root of the given data's hierarchy or <code>null</code> if the given {@link IDataInfo} hierarchy
	 * does not contain one.
	 *
	 * @param data
	 *            a {@link IDataInfo}
	 * @return an {@link IPatientInfo} or <code>null</code>
	 */
	private static IPatientInfo getPatient(IDataInfo data) {
		// Climbs tree parents until a node at patient level appears; a node without a patient
		// ancestor ends at null.
		while (data != null) {
			if (data.getHierarchyLevel() == Level.Patient) {
				return (IPatientInfo) data;
			}
			data = data.getTreeParent();
		}
		return null;
	}

	/**
	 * Merges multiple patients representing the same patient into a single one. Elements already contained in the merged patient are removed from
	 * the list.
	 *
	 * @param data
	 *            a {@link List} of {@link IDataInfo}
	 */
	private static void mergePatients(List<? extends IDataInfo> data) {
		// nothing to do
		if (data.size() <= 1) {
			return;
		}

		// merge patients with the same key
		IPatientInfo currentPatient = null;
		// The first element's patient is the master, and only other patient objects with the
		// master's key are folded into it; elements of patients with other keys stay untouched.
		for (Iterator<? extends IDataInfo> it = data.iterator(); it.hasNext();) {

			// get next data element and it's patient
			IDataInfo el = it.next();
			IPatientInfo patient = getPatient(el);

			// initialization of master patient
			if (currentPatient == null) {
				currentPatient = patient;
				continue;
			}

			// same patient?
			// is it the same object?
			if (currentPatient == patient) {
				continue;
			}
			// is it a different object with the same key?
			if (!Objects.equals(currentPatient.getKey(), patient.getKey())) {
				continue;
			}

			// A separate patient object with the master's key. The element is either dropped, when
			// the master already has an equal node at its level, or its branch is attached to the
			// nearest ancestor that has an equal node in the master.
			IDataInfo parent = el.getTreeParent();
			IDataInfo child = el;

			// duplicate found - we start by searching for the entity having the same hierarchy level as el in the current patient
			if (DataInfoUtilities.findEqual(DataInfoUtilities.getLevel(currentPatient, el.getHierarchyLevel()), el) != null) {

				// the current patient already contains the child - we therefore remove it from the data set
				it.remove();
				// Removing through the iterator keeps the loop valid while it shrinks the caller's
				// list.
				continue;
			}

			// move upwards in the hierarchy
			while (true) {

				// attempt to find a matching parent
				IDataInfo found = DataInfoUtilities.findEqual(
						DataInfoUtilities.getLevel(currentPatient, parent.getHierarchyLevel()), parent);

				// did we find a parent?
				if (found != null) {

					// add child to found parent and proceed
					found.addChild(child);
					// For example, if el is a series and the master holds an equal study, the
					// series is added to that study; if not, the search moves up and the series'
					// study is attached at the next level that matches. In this case el stays in
					// the list.
					break;
				}

				// continue upwards
				child = parent;
				parent = parent.getTreeParent();
			}
		}
	}

	/**
	 * Shared load path. It returns false when a patient-count or permission rule stops the load,
	 * and true once the batch has been started or, when run inline, finished. Errors during
	 * expansion are shown by LoadRunnable and do not change this result.
	 */
	private boolean addToCycleListImpl(List<? extends IDataInfo> open, boolean usePriorRules,
			boolean displayFirstPatient, LoadContext context) {
		logger.info("Starting to open a study");

		mergePatients(open);

		// Prior rules are applied only when the caller asks for them and relevant-prior loading is
		// enabled globally.
		List<ILoadCommand> commands = LoadCommand.createLoadCommands(open, usePriorRules
				&& Base.isLoadRelevantPriorsEnabled(), true, context);

		boolean areMultiplePatientAllowed = areMultiplePatientsAllowed()
				|| (context != null && context.isAllowMultiplePatients());
		// More than one command is treated as more than one patient: the user is warned and
		// nothing is loaded.
		if (!areMultiplePatientAllowed && commands.size() > 1) {
			logger.warn("Loading multiple patients forbidden: " + commands);
			showMultiplePatientWarning();
			return false;
		}

		boolean isAllowedUnreportedStudies = Permissions.getInstance()
				.isAllowed("ViewUnreported");

		for (ILoadCommand command : commands) {
			// Each command is first advanced only to the ResolveRefs state, and the two checks
			// below run on that, before any command is expanded. A failing command stops the whole
			// batch, even when earlier commands have passed.
			command.performTillState(ILoadCommand.LoadState.ResolveRefs);
			if (!areMultiplePatientAllowed && command.hasMultiplePatients()) {
				showMultiplePatientWarning();
				return false;
			}
			if (!isAllowedUnreportedStudies && command.hasUnreportedStudies()) {
				logger.warn("Trying to open unreported Study");
				SendError.sendErrorMessage(new Exception("You cannot review unreported study!"));
				return false;
			}
		}

		// Applies the current key-image loading preference to the data manager before this batch
		// starts.
		DataManager.getInstance().setPreferablyLoadKeyImagesEnabled(prefs.isPreferredLoadingEnabled());

		// Under the provider lock, the previous batch, if still reachable, is cancelled and
		// replaced, so only the latest batch is tracked.
		synchronized (this) {
			if (lastLoadCommandsRef != null) {
				List<ILoadCommand> lastCommands = lastLoadCommandsRef.get();
				if (lastCommands != null) {
					for (ILoadCommand el : lastCommands) {
						el.cancel();
					}
				}
			}
			lastLoadCommandsRef = new WeakReference<>(commands);
		}

		// A display request made from the event dispatch thread runs on a new thread so that
		// thread is not blocked. Otherwise the batch runs on the caller's thread, and this method
		// returns only after it finishes.
		final LoadRunnable run = new LoadRunnable(commands, displayFirstPatient);
		boolean isAWTThread = EventQueue.isDispatchThread();
		if (displayFirstPatient && isAWTThread) {
			new Thread(run, "AddToCycleList-Thread").start();
		} else {
			run.run();
		}
		return true;
	}

	/**
	 * Runs a batch of load commands in order, keeping the activity indicator shown for the whole
	 * run and hiding it in finally, also on an error or an early return.
	 */
	private class LoadRunnable implements Runnable {

		private List<ILoadCommand> commands;
		private boolean displayFirstPatient;

		public LoadRunnable(List<ILoadCommand> commands, boolean displayFirstPatient) {
			this.commands = commands;
			this.displayFirstPatient = displayFirstPatient;
		}

		@Override
		public void run() {
			try {
				showActivityIndicator();
				boolean firstPatient = true;
				// Loads without display that run off the dispatch thread lower the current thread
				// to minimum priority; since such loads run inline, that is the caller's own
				// thread.
				if (!displayFirstPatient && !EventQueue.isDispatchThread()) {
					Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				}

				for (ILoadCommand command : commands) {
					command.performTillState(ILoadCommand.LoadState.Expanded);

					// At the first command whose expansion fails, the main frame is raised and the
					// error is shown; later commands are not run, and commands already done keep
					// their results.
					if (command.hasError()) {
						MainFrame2.getFrames()[0].toFront();
						MainFrame2.getFrames()[0].requestFocus();

						Object error = command.getLastError();
						// A Throwable shows its localized message; any other error object shows
						// its toString text.
						String errorMessage = error.toString();
						if (error instanceof Throwable) {
							errorMessage = ((Throwable) error).getLocalizedMessage();
						}

						JOptionPane.showMessageDialog(MainFrame2.getFrames()[0], errorMessage);
						return;
					}
					command.performAllSteps();

					// Only the first command of a batch is displayed, and only when display was
					// requested; the others are added to the image area.
					if (displayFirstPatient && firstPatient) {
						command.display();
					} else {
						command.addToImageArea();
					}

					firstPatient = false;
				}
			} finally {
				hideActivityIndicator();
			}
		}

	}

	protected void showMultiplePatientWarning() {
		Message.warning(Messages.getString("ImpaxEECycleListProvider.MultipleUnallowedOpenTitle"),
				Messages.getString("ImpaxEECycleListProvider.MultipleUnallowedOpenMessage"));
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean addToCycleListAsPrior(IStudyInfo baseStudy, List<? extends IDataInfo> data) {
		// Looks up the loaded patient by the base study's parent key; if it is not loaded or has
		// no study containers, the data is loaded as an ordinary batch without display instead of
		// as priors.
		IPatientRepresentation pr = dm.getPatientRepresentation(baseStudy.getTreeParent().getKey());
		if (pr == null || pr.getStudyContainers().isEmpty()) {
			addToCycleListImpl(data, false, false, null);
		} else {
			// The studies are grouped by a relevancy manager centred on the loaded patient, and
			// each group is added as a prior to every study container of that patient; two
			// containers and three groups give six additions.
			List<IStudyInfoGroup> studies = StudyGrouping.getInstance().groupStudies(
					DataInfoUtilities.getLevel(data, Level.Study),
					RelevancyManager.getInstance().createPatientCentricRelevancyManager(
							(IPatientInfo) pr.getPatientData().getQueryObject()));
			for (IStudyContainer container : pr.getStudyContainers()) {
				for (IStudyInfoGroup study : studies) {
					((ImpaxEEStudyContainer) container).addPriorAndLoad(study);
				}
			}

			FocusUtil.requestFocusAfterImageLoading(JVision2.getMainFrame(), LTAUtil.getMainWindow());
		}
		// True is returned on both paths; the result of the fallback load is not passed on.
		return true;
	}

	/**
	 * Removes patients and studies from the viewer, with save handling first. A series or object
	 * info throws UnsupportedOperationException while the input is still being collected, before
	 * anything is saved or removed.
	 */
	@SuppressWarnings("unchecked")
	public void removeFromCycleList(List<? extends IDataInfo> data, boolean receivedFromOutside) {
		logger.debug("Trying to REMOVE " + data.size() + " objects from the cyclelist...");

		// Remote removals are dropped entirely when the flag read at construction is set and the
		// single-patient setting is off.
		if (receivedFromOutside) {
			if (handleRemoveMessagesBasedOnIAConfiguration && !Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get()) {
				// Remove messages are ignored if the user can load multiple patients.
				logger.info("Ignore remove if only one patient deactivated");
				return;
			}
		}

		List<IPatientData> patientDatas = new ArrayList<>(2);
		List<IStudyData> studyDatas = new ArrayList<>(2);
		for (IDataInfo d : data) {
			if (d instanceof IPatientInfo) {
				IPatientRepresentation pr = dm.getPatientRepresentation(d.getKey());
				if (pr != null) {
					patientDatas.add(pr.getPatientData());
				}
			} else if (d instanceof IStudyInfo) {
				// A study is looked up by key first. If that fails, it is matched by identity
				// against each session's study instance, and all distinct studies shown in that
				// session's display sets are collected instead.
				IStudyData sd = dm.getStudy(d.getKey());
				if (sd != null) {
					studyDatas.add(sd);
				} else {
					patient_loop: for (IPatientRepresentation patient : dm.getPatientRepresentations()) {
						for (IHangingSession session : patient.getSessions()) {
							if (session.getStudyInstance() == d) {
								for (IDisplaySet ds : session.getSplitAndSortRuntime().getDisplaySets()) {
									if (!studyDatas.contains(ds.getStudy())) {
										studyDatas.add(ds.getStudy());
									}
								}

								// Only the first matching session is used; the labelled break
								// leaves both loops.
								break patient_loop;
							}
						}
					}
				}
			} else if (d instanceof ISeriesInfo) {
				throw new UnsupportedOperationException();
			} else if (d instanceof IObjectInfo) {
				throw new UnsupportedOperationException();
			}
		}
		// Empty lists become null, so later steps can test for work with a null check.
		if (patientDatas.isEmpty())
			patientDatas = null;
		if (studyDatas.isEmpty())
			studyDatas = null;

		// Save handling runs for each patient and then for each study before anything is removed,
		// so it happens while the data is still loaded.
		UnsavedDataManager uhm = new UnsavedDataManager();
		if (patientDatas != null) {
			for (IPatientData pd : patientDatas) {
				uhm.manageSave(JVision2.getMainFrame(),
						Collections.singleton(DataManager.getInstance().getPatientRepresentation(pd.getKey())), null);
			}
		}

		if (studyDatas != null) {
			for (IStudyData st : studyDatas) {
				uhm.manageSave(
						JVision2.getMainFrame(),
						Collections.singleton(DataManager.getInstance().getPatientRepresentation(
								st.getParent().getKey())), Collections.singletonList(st));
			}
		}

		if (studyDatas != null) {
			List<IDisplaySet> dss = new ArrayList<>();
			for (IStudyData sd : studyDatas) {
				IPatientRepresentation pr = dm.getPatientRepresentation(sd.getParent().getKey());
				String key = sd.getKey();
				for (IDisplaySet ds : pr.getDecompositionRuntime().getDisplaySets()) {
					// A display set belongs to the study when its sample object's grandparent,
					// going object to series to study, has the study key; all matching sets of all
					// studies are removed in one call.
					if (ds.getOneObject().getParent().getParent().getKey().equals(key)) {
						dss.add(ds);
					}
				}
			}

			dm.removeDisplaySet(dss.toArray(new IDisplaySet[dss.size()]), SplitAndSortChangeType.MANUAL_REMOVAL, true,
					receivedFromOutside);
		}

		// Whole patients are removed last, after the display sets of individual studies.
		if (patientDatas != null) {
			for (IPatientData pd : patientDatas) {
				dm.removePatient(pd.getKey(), true, receivedFromOutside);
			}
		}
	}

	/**
	 * Makes the first study in data visible. Nothing happens when the active hanging's base study
	 * already contains it; an existing hanging of its patient that contains it is activated;
	 * otherwise data is loaded and displayed. Returns false only when data holds no study or the
	 * load throws.
	 */
	public boolean displayFromCycleList(List<? extends IDataInfo> data, LoadContext context) {
		List<IStudyInfo> studies = DataInfoUtilities.getLevel(data, Level.Study);
		if (studies.isEmpty()) {
			return false;
		}

		DataSelectionManager dsm = DataSelectionManager.getInstance();

		String baseStudyInstanceUID = studies.get(0).getStudyInstanceUID();
		IPatientRepresentation patient = DataManager.getInstance().getPatientRepresentation(
				studies.get(0).getTreeParent().getKey());

		IHanging hanging = dsm.getActiveHanging();
		if (hanging != null
				&& hanging.getStudyContainer() != null
				&& hanging.getStudyContainer().getBaseStudy().containsStudyWithStudyInstanceUID(baseStudyInstanceUID)) {
			return true;
		}

		IHanging hanging2select = null;

		// a patient that is not loaded yet has no hangings
		for (int i = 0; patient != null && i < patient.countHangings(); i++) {
			// The search stops at the first hanging whose base study contains the UID.
			if (patient.getHanging(i).getStudyContainer().getBaseStudy()
					.containsStudyWithStudyInstanceUID(baseStudyInstanceUID)) {
				hanging2select = patient.getHanging(i);
				break;
			}
		}

		if (hanging2select == null) {
			try {
				// This goes through the double-click filter, so a repeated request inside the
				// ignore window is not loaded again.
				addToCycleListAndDisplay(data, Base.isLoadRelevantPriorsEnabled(), context);
			} catch (Exception e) {
				logger.error("Could not load study", e);
				return false;
			}
		} else {
			// The hanging is activated before the patient is made current by key.
			dsm.setActiveHanging(patient, hanging2select, true, true);
			dsm.displayCurrentPatient(studies.get(0).getTreeParent().getKey());

			FocusUtil.requestFocusAfterImageLoading(JVision2.getMainFrame(), LTAUtil.getMainWindow());
		}

		return true;
	}

	/**
	 * Maps each study to its data info. Null entries are skipped, while studies of another type
	 * still add a null entry, so the result stays aligned with the non-null inputs.
	 */
	private IStudyInfo[] extractStudyInfos(IStudyData[] studies) {
		List<IStudyInfo> result = new ArrayList<>();
		for (IStudyData study : studies) {
			IStudyInfo studyInfo = (study instanceof ImpaxEEStudyData) ? ((ImpaxEEStudyData) study).getDataInfo()
					: null;

			if (study != null) {
				result.add(studyInfo);
			}
		}
		return result.toArray(new IStudyInfo[result.size()]);
	}

	protected void handleStudiesAdded(IStudyData[] studies) {
		fireStudiesAdded(extractStudyInfos(studies));
	}

	protected void handleStudiesRemoved(IStudyData[] studies, boolean receivedFromOutside) {
		fireStudiesRemoved(extractStudyInfos(studies), receivedFromOutside);
	}

	/**
	 * Passes the patient's query object, cast to IPatientInfo, together with the infos of the
	 * given studies.
	 */
	protected void handlePatientRemoved(IPatientData patient, Collection<IStudyData> displayedStudies,
			boolean receivedFromOutside) {
		firePatientRemoved((IPatientInfo) patient.getQueryObject(),
				extractStudyInfos(displayedStudies.toArray(new IStudyData[displayedStudies.size()])),
				receivedFromOutside);
	}

	/**
	 * Used only to label log output when a patient is removed.
	 */
	private String getLoggingKey(IDataInfo patient) {
		// (0010,0020) patient ID and (0010,0021) issuer of patient ID
		return PatientKeyUtils.generatePatientKey(patient.getString(1048608), null,
				patient.getString(1048609));
	}

	/**
	 * Expand the thin slice archive
	 *
	 * @param study
	 *            the study to expand
	 * @param thinDataNode
	 *            the thin slice data
	 *
	 * @return list with all expanded object informations
	 */
	@SuppressWarnings("unchecked")
	public static List<IObjectInfo> expandThinSliceArchive(IStudyInfo study, IDataInfoSource thinDataNode) {
		// Looks in the thin slice source for series of this study that the study lacks. It
		// attaches them to the study marked with a ThinArchive attribute and returns their
		// objects. Errors are logged and shown as a warning, and an empty list is returned.
		try {
			List<ISeriesInfo> mySeries = DataInfoUtilities.getLevel(study, ISeriesInfo.class);
			List<ISeriesInfo> thinSliceSeries = getAdditionalThinSliceSeries(study.getStudyInstanceUID(), mySeries,
					thinDataNode);

			if (!thinSliceSeries.isEmpty()) {
				List<IStudyInfo> otherStudies = DataInfoUtilities.getLevel(thinSliceSeries, IStudyInfo.class);
				// Object level data is fetched through PerformanceUtils for the first found study
				// only; the series are then re-read from all found studies and filtered against
				// the existing UIDs again.
				PerformanceUtils.getObjectLevel(otherStudies.get(0));

				thinSliceSeries = DataInfoUtilities.getLevel(otherStudies, ISeriesInfo.class);
				Set<String> seriesUIDs = mySeries.stream().map(s -> s.getSeriesUID()).collect(Collectors.toSet());

				thinSliceSeries.removeIf(s -> seriesUIDs.contains(s.getSeriesUID()));

				List<IObjectInfo> addedObjects = new ArrayList<>(256);

				for (ISeriesInfo serie : thinSliceSeries) {
					// The attribute marks each attached series as coming from the thin slice
					// archive; adding it as a child of the study puts it in the study's tree
					// before its objects are collected.
					serie.getAttributes().setProperty("ThinArchive", Boolean.TRUE);
					study.addChild(serie);
					addedObjects.addAll(DataInfoUtilities.getLevel(serie, IObjectInfo.class));
				}

				return addedObjects;
			}
		} catch (Exception e) {
			logger.error("Thin slice archive search failed", e);
			Message.warning(Messages.getString("ImpaxEECycleListProvider.ThinSliceSearchFailed"));
		}
		return Collections.emptyList();
	}

	/**
	 * Checks for thin slice archive search
	 *
	 * @param studyInstanceUID
	 *            study instance UID
	 * @param existingSeries
	 * @param thinDataNode
	 *            thin slice data
	 *
	 * @return true if thin slice data available, false otherwise
	 */
	public static boolean hasAdditionalThinSliceData(String studyInstanceUID, List<ISeriesInfo> existingSeries,
			IDataInfoSource thinDataNode) {
		// True when the thin slice source holds at least one series of the study whose UID is not
		// in existingSeries; a null source gives false.
		return !getAdditionalThinSliceSeries(studyInstanceUID, existingSeries, thinDataNode).isEmpty();
	}

	/**
	 * Searches the thin slice source for the study by UID, expanded to series level, and drops
	 * every series whose UID is already in existingSeries. Search errors are logged, shown as a
	 * warning and yield an empty list.
	 */
	private static List<ISeriesInfo> getAdditionalThinSliceSeries(String studyInstanceUID,
			List<ISeriesInfo> existingSeries, IDataInfoSource thinDataNode) {
		if (thinDataNode == null) {
			return Collections.emptyList();
		}

		try {
			IPersistantFilter filter = FilterUtilities.getStudyForUID(studyInstanceUID);
			filter.setExpandLevel(Level.Series);

			List<ISeriesInfo> otherSeries = DataInfoUtilities.getLevel(
					FilterHelper.performSyncSearch(filter, thinDataNode), ISeriesInfo.class);
			Set<String> seriesUIDs = existingSeries.stream().map(ISeriesInfo::getSeriesUID).collect(Collectors.toSet());

			otherSeries.removeIf(s -> seriesUIDs.contains(s.getSeriesUID()));
			return otherSeries;
		} catch (Exception e) {
			logger.error("Thin slice archive search failed", e);
			Message.warning(Messages.getString("ImpaxEECycleListProvider.ThinSliceSearchFailed"));
		}

		return Collections.emptyList();
	}

	/**
	 * Returns true when loading would not fit: the data manager's estimate for this many instances
	 * is compared with AVAILABLE_MEMORY. That is the maximum heap minus 80 MiB in reduced versions
	 * or 180 MiB otherwise, times the configured fill limit. For example, a 1024 MiB heap in a
	 * full version with a fill limit of 0.5 leaves 422 MiB, so an estimate of 500 MiB gives true.
	 * The CD viewer never reports a shortage.
	 */
	static boolean checkMemory(List<IObjectInfo> data) {

		if (Product.isCDViewer()) {
			return false;
		}

		int instanceCount = data.size();
		long mem = dm.getRequiredMemory(instanceCount);
		if (AVAILABLE_MEMORY < mem) {
			logger.info("Not enough memory for patient loading.Required:" + mem);
			return true;
		}
		return false;
	}

	private class PatientAndHangingDataSelectionListener extends DataSelectionListenerAdapter {
		/**
		 * When the active hanging has no base study, displayed studies are cleared and listeners
		 * are notified; otherwise only the text area is synchronised, and listeners are not
		 * notified here.
		 */
		public void newPatientSelected(DataSelectionManager selection, IPatientRepresentation prevPatient,
				IPatientRepresentation currentPatient, IPatientRepresentation nextPatient) {
			IHanging hanging = selection.getActiveHanging();
			IStudyDataGroup mainStudy = null;
			if (hanging != null) {
				IStudyContainer container = hanging.getStudyContainer();
				if (container != null) {
					mainStudy = container.getBaseStudy();
				}
			}

			if (mainStudy == null) {
				handleDisplayedStudiesChanged(null, null, null);
			} else {
				if (syncTextArea) {
					syncTextArea(hanging);
				}
			}
		}

		public void newActiveStudySelected(IStudyData sd) {
			IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();

			if (hanging != null) {

				// For a hanging of several patients, only the selected study is reported and no
				// hanging is passed, so no base study or priors are included; otherwise all of the
				// current patient's studies are reported with the hanging.
				if (hanging instanceof IMultiplePatientHanging) {
					handleDisplayedStudiesChanged(new IStudyInfo[] { (IStudyInfo) sd.getQueryObject() }, sd, null);
				} else {
					handleDisplayedStudiesChanged(getDisplayedStudies(), sd, hanging);
				}
			} else {
				handleDisplayedStudiesChanged(getDisplayedStudies(), sd, null);
			}
		}
	}

	/**
	 * Clears the current patient, then every display of the main frame, if one exists.
	 */
	public void blankDisplay() {
		DataSelectionManager.getInstance().setCurrentPatient(null);
		if (JVision2.getMainFrame() != null) {
			JVision2.getMainFrame().clearAllDisplays();
		}
	}

	/**
	 * The main frame is the only window reported, and none is reported before it exists.
	 */
	public List<Window> getAllWindows() {
		if (JVision2.getMainFrame() == null) {
			return Collections.emptyList();
		}

		return Collections.<Window> singletonList(JVision2.getMainFrame());
	}

	@Override
	public ICycleListPreferences getCycleListPreferences() {
		return prefs;
	}

	// forwards data manager events to the cycle list provider listeners
	private class RemovingDataManagerListener extends DataManagerListenerAdapter implements IDisplaySetListener {

		/**
		 * Reports the removed patient with all of its studies, taken from the patient data at
		 * notification time.
		 */
		public void patientRemoved(IPatientRepresentation pd, boolean receivedFromOutside) {
			logger.debug("Handling patient removal notification (key: "
					+ getLoggingKey(pd.getPatientData().getQueryObject()) + ")");
			Collection<IStudyData> studies = pd.getPatientData().getStudies();
			handlePatientRemoved(pd.getPatientData(), studies, receivedFromOutside);
		}

		/**
		 * Single studies are wrapped in one-element arrays so they share the array-based handlers.
		 */
		public void studyAdded(IStudyData sd) {
			handleStudiesAdded(new IStudyData[] { sd });
		}

		public void studyRemoved(IStudyData sd, boolean receivedFromOutside) {
			logger.info("Handling study removal (" + sd.getStudyInstanceUID() + ")");
			handleStudiesRemoved(new IStudyData[] { sd }, receivedFromOutside);
		}

		public void displaySetAdded(IPatientRepresentation pr, List<IDisplaySet> displaySets,
				SplitAndSortChangeType type) {
			// don't care
		}

		public void displaySetsRemoved(IDisplaySet[] ds, SplitAndSortChangeType type) {
			// don't care
		}

		public void repaintDisplaySets() {
			// don't care
		}

		public void studyGroupRemoved(IStudyDataGroup group) {
			// don't care for this case
		}
	}

	@Override
	public boolean markPatientsMerged(ReferencedObjectUtilities.ReferencedResult result) {
		// Only one merged reference per request is supported; more shows an error dialog and
		// refuses the merge.
		if (result.getMergedDataCount() > 1) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("TemporaryMergeSession.MultipleMerge.Message"),
					Messages.getString("TemporaryMergeSession.MultipleMerge.Title"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		List<IDataInfo> data = DataInfoUtilities.mergeDuplicates(result.toOpen);

		List<IPatientInfo> patients = DataInfoUtilities.getLevel(data, IPatientInfo.class);
		// The main patient is the great-grandparent of the first merged object, going object to
		// series to study to patient.
		String mainPatientKey = result.getMergedData(0).getObject().getTreeParent().getTreeParent().getTreeParent()
				.getKey();
		StringBuilder patientList = new StringBuilder();
		String mainPatient = "";
		List<String> keys = new ArrayList<>();
		// Every patient other than the main one becomes a merge key, and each patient, the main
		// one included, is listed in the confirmation text.
		for (IPatientInfo pat : patients) {
			if (!pat.getKey().equals(mainPatientKey)) {
				keys.add(pat.getKey());
			}
			SimplePatient patient = new SimplePatient(pat);
			if (pat.getKey().equals(mainPatientKey)) {
				mainPatient = patient.toString();
			}
			patientList.append("- ").append(patient.toString()).append('\n');
		}

		String message = MessageFormat.format(Messages.getString("TemporaryMergeSession"),
				patientList.toString(), mainPatient);
		String title = Messages.getString("TemporaryMergePatientsAction_TemporaryPatientMerge");

		// If the user cancels, nothing is marked and nothing is reordered.
		int answer = LTAMessage.okCancel(title, message, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.CANCEL_OPTION) {
			return false;
		}
		dm.markTemporaryMerged(mainPatientKey, keys);
		// Sorting puts the main patient's entries first; Collections.sort is stable, so entries
		// keep their order within each group. The list sorted is result.toOpen, not the merged
		// copy built above.
		Collections.sort(result.toOpen, new MergedPatientSorter(mainPatientKey));
		return true;
	}

	private static class MergedPatientSorter implements Comparator<IDataInfo> {

		private String patientKey;

		public MergedPatientSorter(String key) {
			this.patientKey = key;
		}

		@Override
		public int compare(IDataInfo o1, IDataInfo o2) {
			// Keys generated from each entry's attributes are compared with the main key; entries
			// are only split into matching and non-matching, with no further ordering.
			boolean isMain1 = PatientKeyUtils.generatePatientKey(o1.getAttributes()).equals(patientKey);
			boolean isMain2 = PatientKeyUtils.generatePatientKey(o2.getAttributes()).equals(patientKey);

			if (isMain1 == isMain2)
				return 0;
			return isMain1 ? -1 : 1;
		}
	}

	/**
	 * Null and already-registered listeners are ignored.
	 */
	public void addCycleListProviderListener(ICycleListProviderListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	protected void fireDisplayedStudiesChanged(IDisplayedStudies studies, IStudyContainer container) {
		boolean loadedFromRIS = false;
		String contextID = null;
		if (container != null) {
			// The context ID is read and reset once before the loop, so every listener in this
			// notification gets the same value; without a container the ID is null and
			// loadedFromRIS is false.
			contextID = container.getAndResetContextID();
			loadedFromRIS = container.isLoadedFromRIS();
		}
		for (ICycleListProviderListener l : listeners) {
			l.displayedStudiesChanged(studies, contextID, loadedFromRIS);
		}
	}

	protected void fireStudiesRemoved(IStudyInfo[] studies, boolean receivedFromOutside) {
		for (ICycleListProviderListener l : listeners) {
			l.studiesRemoved(studies, receivedFromOutside);
		}
	}

	protected void fireStudiesAdded(IStudyInfo[] studies) {
		for (ICycleListProviderListener l : listeners) {
			l.studiesAdded(studies);
		}
	}

	protected void firePatientRemoved(IPatientInfo patient, IStudyInfo[] studies, boolean receivedFromOutside) {
		for (ICycleListProviderListener l : listeners) {
			l.patientRemoved(patient, studies, receivedFromOutside);
		}
	}

	/**
	 * Gates only the text area events; listener notifications continue either way.
	 */
	public final void setTextAreaSyncEnabled(boolean enable) {
		this.syncTextArea = enable;
	}

	/**
	 * Rebuilds from the current patient's studies with no hanging, so the snapshot carries no base
	 * study or priors.
	 */
	@Override
	public void syncTextArea() {
		syncTextArea((IHanging) null);
	}

	/**
	 * Takes the displayed studies from the current patient and only the base study and priors from
	 * the hanging's container.
	 */
	private void syncTextArea(IHanging hanging) {
		syncTextArea(getDisplayedStudies(getDisplayedStudies(), null, hanging));
	}

	/**
	 * Sends a text area init request that holds either an empty study list or the copy made by
	 * cloneAndCut.
	 */
	private void syncTextArea(DisplayedStudies studies) {
		synchronized (syncMonitor) {
			// no studies displayed: reset the text area with an empty study list
			if (studies == null || studies.getAllStudies().isEmpty()) {
				IEvent event = eventEngine.createInternalEvent(Base.EVENT_ID_TEXTAREA_INIT_REQUEST);
				event.setDestination(null, "textarea");
				event.setActionInfo(ActionInfo.SINGLE);
				event.setPayload(new StudyList(Collections.<IStudyInfo> emptyList()));

				eventEngine.sendEvent(event);
				return;
			}

			if (logger.isDebugEnabled()) {
				IStudyInfo activeStudy = studies.getActiveStudy();
				logger.debug("Synchronize textarea using study(1/{}): {}", studies.getAllStudies().size(),
						activeStudy == null ? null : activeStudy.getStudyUID());
			}

			IEvent event = eventEngine.createInternalEvent(Base.EVENT_ID_TEXTAREA_INIT_REQUEST);
			event.setDestination(null, "textarea");
			event.setActionInfo(ActionInfo.SINGLE);
			event.setPayload(studies.cloneAndCut());
			eventEngine.sendEvent(event);
		}
	}
}
