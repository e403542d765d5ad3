package com.renvorio.pacs.listtext.cycling.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.cycling.ICycleListProviderListener;
import com.renvorio.pacs.listtext.cycling.prefs.ICycleListPreferences;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.lta.util.StudyList;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IReferencedObjectProvider;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectProviderFactory;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Basic implementation for a provider of CycleLists, taking care of
 * <ul style="margin-left:1pc;">
 * <li>cloning data to open</li>
 * <li>cutting data below studies</li>
 * <li>Synchronize TextArea with the displayed studies</li>
 * </ul>
 * <p>The particular implementation has to provide
 * {@link #removeFromCycleListImpl(List)}, {@link #addToCycleListPriorImpl(IStudyInfo, List)},
 * {@link #addToCycleListImpl(List, Object, boolean, boolean, String, boolean)} and {@link #displayFromCycleListImpl(List)}.</p>
 *
 */
public abstract class AbstractCycleListProvider implements ICycleListProvider {

	// Double clicking twice on the same study within the given period of time will be ignored
	private static final long IGNORED_DOUBLE_CLICK_TIME = 2000L;	// ms

	private static final ALogger logger = ALogger.getLogger(AbstractCycleListProvider.class);

	private List<ICycleListProviderListener> listener;
	protected boolean syncTextArea;
	protected String willBeSynchronizedUID = null;

	protected static final IEventEngine eventEngine = EventEngineFactory.getInstance();

	public AbstractCycleListProvider() {
		// A Vector is used so that adding and removing listeners is synchronized.
		this.listener = new Vector<ICycleListProviderListener>();
		this.syncTextArea = true;
	}

	protected boolean areMultiplePatientsAllowed() {
		return false;
	}
	protected abstract void showMultiplePatientWarning();

	
	@Override
	public final boolean addToCycleList(List<? extends IDataInfo> dataInfos, boolean preferredLoadingEnabled, String windowTitle) throws Exception {
		// Only data is added here; it is not opened. windowTitle is passed through.
		return addToCycleList(dataInfos, null, preferredLoadingEnabled, false, windowTitle, areMultiplePatientsAllowed());
	}

	@Override
	public final boolean addToCycleListAndDisplay(List<? extends IDataInfo> dataInfos, boolean preferredLoadingEnabled) throws Exception {
		final int hashCodeLastData = lastOpenedDataHashCode;
		final int hashCodeThisData = dataInfos.hashCode();
		final long timeLastData = lastOpenedDataTimestamp;
		final long timeThisData = System.currentTimeMillis();
		// A repeated open of equal data within IGNORED_DOUBLE_CLICK_TIME is dropped. The check
		// uses the list's hashCode, so two separate lists with equal content count as the same
		// data. For example, a repeat call 1500 ms later returns false, while one 2500 ms later
		// goes ahead.
		if (hashCodeLastData == hashCodeThisData && timeThisData - timeLastData < IGNORED_DOUBLE_CLICK_TIME) {
			return false;
		}
		// The hash code and timestamp are only updated when the call is not ignored. Rapid
		// repeated clicks are therefore measured from the first accepted open, not from the last
		// click.
		lastOpenedDataHashCode = hashCodeThisData;
		lastOpenedDataTimestamp = timeThisData;

		return addToCycleList(dataInfos, null, preferredLoadingEnabled, true, null, areMultiplePatientsAllowed());
	}

	@Override
	public boolean markPatientsMerged(ReferencedObjectUtilities.ReferencedResult referencedData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void showMessagePopup(final String message, Integer minDisplayTimeFrame) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The dialog is shown on the Swing event thread and parented to the first window
				// returned by getAllWindows.
				JOptionPane.showMessageDialog((Component) getAllWindows().get(0), message);
			}
		});
	}
	
	@Override
	public final boolean addToCycleList(List<? extends IDataInfo> dataInfos, Object dropTargetLocation) {
		try {
			return addToCycleList(dataInfos, dropTargetLocation, false, true, null, areMultiplePatientsAllowed());
		} catch (Exception e) {
			ALogger.getLogger(AbstractCycleListProvider.class).error("Error on drop", e);
			return false;
		}
	}

	@Override
	public IStudyInfo[] getSessions() {
		return new IStudyInfo[0];
	}

	@Override
	public IPatientInfo getDisplayedPatient() {
		IStudyInfo[] displayedStudies = getDisplayedStudies();

		// A null or empty set of displayed studies yields no patient. Otherwise the first study's
		// patient is returned.
		if (displayedStudies == null || displayedStudies.length == 0) {
			return null;
		}

		return displayedStudies[0].getPatient();
	}

	@Override
	public final boolean addToCycleListAsPrior(IStudyInfo study, List<? extends IDataInfo> dataInfos) {
		return addToCycleListPriorImpl(study, dataInfos);
	}

	@Override
	public final void displayFromCycleList(List<? extends IDataInfo> infos) {
		displayFromCycleListImpl(infos);
	}

	@Override
	public final void removeFromCycleList(List<? extends IDataInfo> dataInfos) {
		removeFromCycleListImpl(dataInfos);
	}

	@Override
	public void removeAllFromCycleList() {
	}

	@Override
	public boolean isTextAreaSyncEnabled() {
		return syncTextArea;
	}

	@Override
	public boolean mergePatientsAndDisplay(IPatientInfo selectedPatient, List<? extends IDataInfo> data)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSupportingPatientMerge() {
		return false;
	}

	@Override
	public boolean canPatientBeMerged(IPatientInfo selectedPatient) {
		return false;
	}

	@Override
	public boolean isPatientMergedTo(IPatientInfo mergedFrom, IPatientInfo mergedTo) {
		return false;
	}

	@Override
	public final void setTextAreaSyncEnabled(boolean syncTextArea) {
		this.syncTextArea = syncTextArea;
	}

	@Override
	public void syncTextArea() {
		syncTextArea(getDisplayedStudies(), false);
		

	}

	@Override
	public void addCycleListProviderListener(ICycleListProviderListener cycleListProviderListener) {
		// Null and duplicate listeners are ignored, so each listener is notified once per event.
		if (cycleListProviderListener != null) {
			if (!this.listener.contains(cycleListProviderListener)) {
				this.listener.add(cycleListProviderListener);
			}
		}
	}

	@Override
	public void removeCycleListProviderListener(ICycleListProviderListener cycleListProviderListener) {
		if (cycleListProviderListener != null) {
			this.listener.remove(cycleListProviderListener);
		}
	}

	// Records an opened study in the profiler
	protected abstract void addStudy2Profiler(IStudyInfo study);

	protected abstract boolean removeFromCycleListImpl(List<? extends IDataInfo> dataInfos);

	/**
	 * @param dataInfos
	 *            Data which should be displayed in the CycleList, one list per patient
	 * @param dropTargetLocation
	 *            In a drag-and-drop scenario, the location where the data was
	 *            dropped. If this location is occupied, this method has to
	 *            replace it.
	 * @param saveSortOrder
	 *            Whether the sort order should be saved
	 * @param open
	 *            Whether the data should be opened and displayed
	 * @param windowTitle
	 *            A custom title for the CycleList
	 * @param allowMultiplePatients
	 *            Whether data of several patients may be added
	 * @return If the data was successfully added
	 */
	protected abstract boolean addToCycleListImpl(List<List<? extends IDataInfo>> dataInfos, Object dropTargetLocation,
			boolean saveSortOrder, boolean open, String windowTitle, boolean allowMultiplePatients);

	/**
	 * Adds the given Study as prior into the CycleList
	 * 
	 * @param study
	 *            The study to which all other studies should be added as prior
	 * @param dataInfos
	 *            The prior study/series
	 * @return If the prior study was added
	 */
	protected abstract boolean addToCycleListPriorImpl(IStudyInfo study, List<? extends IDataInfo> dataInfos);

	/**
	 * If the current CycleList holds the given data, it will be displayed,
	 * otherwise, the data will be ignored.
	 * 
	 * @param infos
	 *            Data desired be displayed
	 * @return If the given data was displayed
	 */
	protected abstract boolean displayFromCycleListImpl(List<? extends IDataInfo> infos);

	protected boolean addToCycleList(List<? extends IDataInfo> subjectInfo, Object dropTargetLocation,
			boolean saveSortingOrder, boolean open, String windowTitle, boolean allowMultiplePatients) throws Exception {

		logger.info("Starting open a study");

		// All later steps, including the patient-to-study replacement in
		// checkToAddReferencedObjects, work on the result of cloneData rather than on the caller's
		// list.
		subjectInfo = DataInfoUtilities.cloneData(subjectInfo);

		List<? extends IDataInfo> patientList = DataInfoUtilities.getLevel(subjectInfo, Level.Patient);
		// If only one patient is allowed, more than one patient entry shows the warning and adds
		// nothing.
		if (!allowMultiplePatients && patientList.size() > 1) {
			showMultiplePatientWarning();
			return false;
		}
		List<List<? extends IDataInfo>> dataForPatients = new ArrayList<List<? extends IDataInfo>>(patientList.size());
		for (Iterator<? extends IDataInfo> it = patientList.iterator(); it.hasNext();) {
			IPatientInfo patientInfo = (IPatientInfo) it.next();
			List<IDataInfo> childrenOfPatient = DataInfoUtilities.extractChildrenBelongingToParent(patientInfo, subjectInfo);
			List<? extends IDataInfo> dataToOpen = getDataToOpen(childrenOfPatient, getCycleListPreferences());
			List<List<IDataInfo>> dataLists = checkToAddReferencedObjects(dataToOpen, getCycleListPreferences(), this);
			for (Iterator<List<IDataInfo>> it2 = dataLists.iterator(); it2.hasNext();) {
				List<IDataInfo> dataList = it2.next();
				// Empty lists are skipped. checkToAddReferencedObjects returns a single empty list
				// when a merge is refused, so in that case nothing is added for that patient.
				if (!dataList.isEmpty()) {
					List<? extends IStudyInfo> studyList = DataInfoUtilities.getLevel(dataList, IStudyInfo.class);
					for (Iterator<? extends IStudyInfo> it3 = studyList.iterator(); it3.hasNext();) {
						addStudy2Profiler(it3.next());
					}
					dataForPatients.add(dataList);
				}
			}
		}

		// Data is already grouped per patient here, and the patient count was checked above, so
		// true is passed for allowMultiplePatients.
		return addToCycleListImpl(dataForPatients, dropTargetLocation, saveSortingOrder, open, windowTitle, true);
	}

	// Guards the synchronization of the textarea
	private Object syncMonitor = new Object();

	protected void syncTextArea(final IStudyInfo[] syncToStudies, boolean alsoForSameStudy) {
		// This serializes all text area syncs, including those from delayed threads, so the checks
		// on willBeSynchronizedUID and the events sent stay consistent.
		synchronized (syncMonitor) {
			if (syncToStudies == null || syncToStudies.length == 0) {
				// Then, deregister: notify with no data
				IEvent event = eventEngine.createInternalEvent(Base.EVENT_ID_TEXTAREA_INIT_REQUEST);
				event.setDestination(null, "textarea");
				event.setActionInfo(ActionInfo.SINGLE);
				// An empty StudyList marked false tells the text area to clear itself.
				event.setPayload(new StudyList(Collections.<IStudyInfo> emptyList(), false));
				eventEngine.sendEvent(event);
				return;
			}

			// Only the first study's key is compared. A pending delayed sync is cleared only by a
			// call with alsoForSameStudy, which is how the delayed thread calls it.
			if (syncToStudies[0].getKey().equals(willBeSynchronizedUID)) {
				if (alsoForSameStudy) {
					willBeSynchronizedUID = null;
				} else {
					return; // sync of the same study still pending
				}
			}
			logger.debug(new StringBuilder("Synchronize textarea using study(1/").append(syncToStudies.length)
					.append("): ").append(syncToStudies[0].getStudyUID()).toString());

			IEvent event = eventEngine.createInternalEvent(Base.EVENT_ID_TEXTAREA_INIT_REQUEST);
			event.setDestination(null, "textarea");
			event.setActionInfo(ActionInfo.SINGLE);
			// Only study-level data is sent. The payload is cut below studies, so series and
			// instances do not reach the text area.
			List<? extends IDataInfo> cutData = DataInfoUtilities.cloneAndCutBelowStudies(Arrays.asList(syncToStudies));
			event.setPayload(new StudyList(cutData, true));
			eventEngine.sendEvent(event);
		}
	}

	protected void syncTextAreaDelayed(List<? extends IDataInfo> dataInfos, final boolean relevantAlsoForSmallerLevel) {
		final IStudyInfo[] toSync = DataInfoUtilities.getLevel(dataInfos, Level.Study).toArray(new IStudyInfo[0]);

		// This is set before the thread starts. Until the delayed sync runs, calls to syncTextArea
		// for the same first study with alsoForSameStudy == false return early.
		willBeSynchronizedUID = toSync[0].getKey();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The sync waits about one second. An interrupt only shortens the wait, and
					// the sync still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nop
				}
				syncTextArea(toSync, true);
			}
		}, "SyncTextArea");
		
		// The sync runs on its own low-priority thread, so the caller never waits for the delay.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	protected static List<? extends IDataInfo> getDataToOpen(List<? extends IDataInfo> dataList,
			ICycleListPreferences configuration) {
		// An empty or null input gives an empty list. With preferred loading off, the input is
		// returned as it is.
		if (dataList == null || dataList.isEmpty())
			return Collections.emptyList();

		if (!configuration.isPreferredLoadingEnabled()) {
			return dataList;
		}

		List<IDataInfo> loadedData = new ArrayList<IDataInfo>();
		List<IDataInfo> referencedData = null;
		for (IDataInfo dataInfo : dataList) {
			IReferencedObjectProvider provider = ReferencedObjectProviderFactory.getInstance()
					.getSupportedReferencedObjectProvider(dataInfo.getSource());
			if (configuration.matchesPreferablyLoadedType(dataInfo, provider)) {
				// Levels ordered before Series in Level, such as studies, are expanded recursively
				// into their children. Entries at Series level or below are taken as they are.
				if (Level.Series.compareTo(dataInfo.getHierarchyLevel()) > 0) {
					loadedData.addAll(getDataToOpen(dataInfo.children(), configuration));
				} else {
					loadedData.add(dataInfo);
				}
			} else if (Level.Study == dataInfo.getHierarchyLevel()) {
				// open everything of a study - if other images are referenced, they should be loaded as
				// referenced objects
				loadedData.add(dataInfo);
			} else if (provider != null
					&& provider.referencedObjectsAvailable(dataInfo,
							Collections.singletonList(ReferringObjectType.PRESENTATION_STATE), false)) {
				if (referencedData == null) {
					referencedData = new ArrayList<IDataInfo>();
				}
				if (Level.Series.compareTo(dataInfo.getHierarchyLevel()) > 0) {
					referencedData.addAll(getDataToOpen(dataInfo.children(), configuration));
				} else {
					referencedData.add(dataInfo);
				}
			}
		}

		// If nothing matched the preferred types, the original list is opened unchanged, and any
		// referenced data found is discarded.
		if (loadedData.isEmpty()) {
			return dataList;
		}

		// We only add referenced data if we could find preferable loaded data
		if (referencedData != null) {
			loadedData.addAll(referencedData);
		}

		return loadedData;
	}

	/**
	 * @param study
	 * @return If the given study is considered as complete
	 */
	private static boolean isCompleteStudy(IDataInfo study) {
		// A study whose children are not available counts as complete. With children available, it
		// is complete only if the stored series count equals the number of children.
		if (study.childrenAvailable()) {
			// check if all registered series are available in the study
			if (study.containsValue(2101766)) {
				// Number of series registered for this study
				int seriesCount = study.getInt(2101766);
				if (study.children().size() == seriesCount) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	protected static List<List<IDataInfo>> checkToAddReferencedObjects(List<? extends IDataInfo> dataWithoutReferencedDataList,
			ICycleListPreferences configuration, ICycleListProvider provider) throws Exception {
		// The returned lists each hold data for one patient.
		if (dataWithoutReferencedDataList != null && !dataWithoutReferencedDataList.isEmpty()) {
			List<ReferringObjectType> preferredLoaded = new ArrayList<ReferringObjectType>(
					ReferringObjectType.values().length);
			if (configuration.isPreferredLoadingEnabled()) {
				preferredLoaded.addAll(configuration.getPreferablyLoadedTypes());
				boolean loadedOnlyPresentations = true;
				for (IDataInfo dataInfo : dataWithoutReferencedDataList) {
					// 524384 is the Modality tag (0008,0060)
					if (Level.Series.compareTo(dataInfo.getHierarchyLevel()) > 0 || !Modality.PR.dicom().equals(dataInfo.getString(524384))) {
						loadedOnlyPresentations = false;
						break;
					}
				}
				if (loadedOnlyPresentations) {
					if (!preferredLoaded.contains(ReferringObjectType.PRESENTATION_STATE)) {
						preferredLoaded.add(ReferringObjectType.PRESENTATION_STATE);
					}
				} else {
					// The referenced object provider is looked up from the first entry's source
					// and then used for every entry.
					IReferencedObjectProvider referencedObjectProvider = ReferencedObjectProviderFactory.getInstance().getSupportedReferencedObjectProvider(dataWithoutReferencedDataList.get(0).getSource());
					if (referencedObjectProvider != null) {
						boolean hasSession = false;
						for (IDataInfo dataInfo : dataWithoutReferencedDataList) {
							if (referencedObjectProvider.referencedObjectsAvailable(dataInfo,
									Collections.singletonList(ReferringObjectType.SESSION),
									true)) {
								hasSession = true;
								break;
							}
						}
						// SESSION is added only when at least one entry reports sessions
						// available.
						if (hasSession) {
							// There is a chance, that we might find a matching session, so add it
							preferredLoaded.add(ReferringObjectType.SESSION);
						}
					}
				}
			} else {
				preferredLoaded.addAll(ReferencedObjectUtilities.getAllTypes());
			}

			// Replace selected patients by their studies
			Iterator<? extends IDataInfo> listIter = dataWithoutReferencedDataList.iterator();
			List<IStudyInfo> addToList = new ArrayList<IStudyInfo>();
			while (listIter.hasNext()) {
				IDataInfo dataInfo = listIter.next();
				if (dataInfo instanceof IPatientInfo) {
					// The given list is changed in place: patients are removed and their studies
					// are appended. The list passed in must therefore be modifiable.
					listIter.remove();
					List<? extends IDataInfo> studies = DataInfoUtilities.getLevel(dataInfo, Level.Study);
					addToList.addAll((List<? extends IStudyInfo>) studies);
				}
			}
			((List<IDataInfo>) dataWithoutReferencedDataList).addAll(addToList);

			boolean onlyCompletelyAvailableStudies = true;
			for (IDataInfo dataInfo : dataWithoutReferencedDataList) {
				if (dataInfo.getHierarchyLevel() == Level.Study) {
					// This stays true only if every entry is a study and each is complete. Any
					// non-study entry makes it false.
					onlyCompletelyAvailableStudies &= isCompleteStudy(dataInfo);
				} else {
					onlyCompletelyAvailableStudies = false;
				}
				if (!onlyCompletelyAvailableStudies) {
					break;
				}
			}

			// When only complete studies are selected, presentation states are not loaded.
			if (onlyCompletelyAvailableStudies) {	// do not load further if all selected
				preferredLoaded.remove(ReferringObjectType.PRESENTATION_STATE);
			}

			// Try to get preferred referenced objects
			ReferencedObjectUtilities.ReferencedResult loadResult = ReferencedObjectUtilities.getReferencedObjects(
					dataWithoutReferencedDataList, preferredLoaded, true);
			if (configuration.isPreferredLoadingEnabled()) {
				// If we could load all selected KO images, just try to load the rest
				if (loadResult.toOpen.size() == dataWithoutReferencedDataList.size()) {
					boolean loadRest = true;
					List<ISeriesInfo> koSeries = DataInfoUtilities.getLevel(dataWithoutReferencedDataList,
							ISeriesInfo.class);
					for (ISeriesInfo seriesInfo : koSeries) {
						if (!"KO".equals(seriesInfo.getString(524384))) {
							loadRest = false;
							break;
						}
					}
					if (loadRest) {
						List<ReferringObjectType> restTypes = new ArrayList<ReferringObjectType>(
								ReferencedObjectUtilities.getAllTypes());
						restTypes.removeAll(preferredLoaded);
						loadResult = ReferencedObjectUtilities.getReferencedObjects(dataWithoutReferencedDataList,
								restTypes, true);
					}
				}
			}
			// Merged data is split per patient only if the provider supports merging. If marking
			// the merge fails, a single empty list is returned and nothing is opened.
			if (loadResult.containsMergedData() && provider.isSupportingPatientMerge()) {
				if (!provider.markPatientsMerged(loadResult)) {
					return Collections.singletonList(new ArrayList<IDataInfo>());
				}
				List<IPatientInfo> patients = (List<IPatientInfo>) DataInfoUtilities.getLevel(loadResult.toOpen,
						IPatientInfo.class);
				List<List<IDataInfo>> dataForPatients = new ArrayList<List<IDataInfo>>(patients.size());
				for (IPatientInfo patientInfo : patients) {
					List<IDataInfo> data = DataInfoUtilities.extractChildrenBelongingToParent(patientInfo,
							loadResult.toOpen);
					dataForPatients.add(data);
				}
				return dataForPatients;
			} else {
				// Without a merge, all data forms one list.
				return Collections.singletonList(loadResult.toOpen);
			}
		}
		// Null or empty input yields an empty list.
		return Collections.emptyList();
	}

	// Helper methods for firing all listener

	protected void fireDisplayedStudiesChanged(IStudyInfo[] allStudies, IStudyInfo displayedStudy) {
		for (ICycleListProviderListener l : this.listener) {
			l.displayedStudiesChanged(allStudies, displayedStudy);
		}
	}

    /**
     * Fires that some studies were removed from the CycleList
     * 
     * @param removedStudies
     *            The removed studies
     */
	protected void fireStudiesRemoved(IStudyInfo[] removedStudies) {
		for (ICycleListProviderListener l : this.listener) {
			l.studiesRemoved(removedStudies);
		}
	}

    /**
     * Fires that some studies were added to the CycleList
     * 
     * @param addedStudies
     *            The added studies
     */
	protected void fireStudiesAdded(IStudyInfo[] addedStudies) {
		for (ICycleListProviderListener l : this.listener) {
			l.studiesAdded(addedStudies);
		}
	}

	@Override
	public boolean supportsThinThickArchives() {
		return false;
	}

	/**
	 * Fires that all studies were removed from the CycleList.
	 */
	protected void fireAllStudiesRemoved() {
		for (ICycleListProviderListener l : this.listener) {
			l.allStudiesRemoved();
		}
	}

	/**
	 * Hash code of the data last opened via
	 * {@link #addToCycleListAndDisplay(List, boolean)}
	 */
	private int lastOpenedDataHashCode;

	/**
	 * The (system) time when the data was last opened via
	 * {@link #addToCycleListAndDisplay(List, boolean)}
	 */
	private long lastOpenedDataTimestamp;
}
