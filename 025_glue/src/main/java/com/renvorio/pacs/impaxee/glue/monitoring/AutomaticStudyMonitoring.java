/*
 * Periodically queries the archives behind the current patient's loaded studies again and compares
 * the result with what is loaded. A static init registers one listener instance; each patient
 * change cancels the running timer task and schedules a new one on a single daemon timer, and
 * every run calls checkDataOfCurrentPatient. That method builds a map of loaded objects and asks
 * checkNewData for a fresh object-level search. It then sorts each returned object into
 * additional, changed or still present; what stays in the map counts as removed. Purely additional
 * objects load directly, while changes or removals stop the task and show a dialog on the event
 * thread whose answer decides reloading and rescheduling.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.impaxee.glue.cycling.ImpaxEECycleListProvider;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.lta.filter.FilterHelper;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Implementation of automatic study monitoring.
 * <p>
 * This implementation will periodically check all archives that have automatic
 * study monitoring enabled for data of the current patient, as soon as a new
 * patient was selected.
 * <p>
 * If additional data in one of the current studies was found, it is loaded
 * automatically. If changed or removed data was found, a dialog is shown to the
 * users, which will allow them to reload the modified data.
 *
 * @see DataReloader
 */
public class AutomaticStudyMonitoring extends DataSelectionListenerAdapter {

    private static final ALogger LOGGER = ALogger.getLogger(AutomaticStudyMonitoring.class);
    /**
     * The configured value is in minutes and is turned into milliseconds, so 5 gives 300000 ms; it
     * is both the timer period and the first delay when no patient was selected before.
     */
    private static final long MONITORING_PERIOD = ConfigurationProviderFactory.getConfig()
            .getLong("listtext.datanode.automaticStudyMonitoringPeriod") * 60000;
    /**
     * When false, stored and server timestamps of known objects are never compared, so only
     * additional and removed objects are detected.
     */
    private static final boolean IS_UPDATE_DETECTION_ENABLED = ConfigurationProviderFactory.getConfig()
            .getBoolean("listtext.datanode.automaticStudyMonitoringUpdateDetectionEnabled");

    /**
     * Daemon thread, so it does not keep the JVM alive; a Timer runs its tasks one at a time on
     * that single thread, so two checks never run concurrently.
     */
    private final Timer timer = new Timer("AutomaticStudyMonitoring", true);
    /**
     * The currently scheduled task, or null while monitoring is stopped; read and written under
     * this instance's monitor by cancel and schedule.
     */
    private TimerTask task;
    /**
     * Guarded by the class monitor through the static synchronized init, so the listener is
     * registered at most once.
     */
    private static boolean isInitialized = false;

    private AutomaticStudyMonitoring() {
    }

    /**
     * Keeps node names whose type equals one fixed string and whose automaticStudyMonitoring
     * property parses as true; Boolean.parseBoolean yields false for a missing property or any
     * other text, so an archive is monitored only when it opts in explicitly.
     */
    private static Set<String> collectArchives() {
        Set<String> result = new HashSet<>();

        for (IDataInfoNode node : Base.getDataInfoNodes()) {
            if (node.getType().equals("AGFADICOMWADO")
                    && Boolean.parseBoolean(
                            node.getIdentifier().getPropertiesOwner().properties().getProperty("automaticStudyMonitoring"))) {
                result.add(node.getName());
            }
        }
        return result;
    }

    /**
     * Initializes automatic study monitoring.
     * 
     * This will register a listener, which will enable automatic study
     * monitoring for each newly selected patient.
     */
    public static synchronized void init() {
        if (!isInitialized) {
            LOGGER.debug("Initializing automatic study monitoring");
            // The private constructor makes this listener the only instance, so its timer and task
            // field are shared by all checks.
            DataSelectionManager.getInstance().addListener(new AutomaticStudyMonitoring());
            isInitialized = true;
        }
    }

    /**
     * TimerTask.cancel prevents further runs of that task but does not stop a run already in
     * progress; clearing the field marks monitoring as stopped.
     */
    private synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Cancelling first keeps at most one task scheduled; a new task object is needed each time
     * because a TimerTask that was scheduled or cancelled cannot be scheduled again.
     */
    private synchronized void schedule(long initialDelay) {
        cancel();
        task = new AutomaticStudyMonitoringTask();
        timer.schedule(task, initialDelay, MONITORING_PERIOD);
    }

    @Override
    public void newPatientSelected(DataSelectionManager pm,
            IPatientRepresentation prevPatient, IPatientRepresentation newPatient,
            IPatientRepresentation nextPatient) {
        // Monitoring for the previous patient stops on every selection change, including a change
        // to no patient.
        cancel();
        if (newPatient != null) {
            // With no previous patient the first check waits a full period; when switching from
            // another patient the check starts at once with delay 0.
            schedule(prevPatient == null ? MONITORING_PERIOD : 0);
        }
    }

    /**
     * Runs on the timer thread through AutomaticStudyMonitoringTask. It returns without action
     * when no patient is selected, no archive opted in, preferred loading is on, or nothing loaded
     * comes from the enabled archives.
     */
    void checkDataOfCurrentPatient() {
        IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
        if (currentPatient == null) {
            return;
        }

        Set<String> enabledArchives = collectArchives();
        if (enabledArchives.isEmpty()) {
            return;
        }

        // This check repeats every period, so the warning is logged once per run while preferred
        // loading stays enabled.
        if (CycleListProviderFactory.getInstance().getCycleListProvider().getCycleListPreferences().isPreferredLoadingEnabled()) {
            LOGGER.warn("Automatic study monitoring disabled while preferably loading key images is enabled.");
            return;
        }

        // Holds the loaded objects of the enabled archives keyed by SOP instance UID, each with a
        // stored timestamp and the display sets showing it; entries are removed as the server
        // returns them, so what remains afterwards is the set of missing objects.
        AutomaticStudyMonitoringDataMap loadedObjects = new AutomaticStudyMonitoringDataMap(enabledArchives, currentPatient);

        if (loadedObjects.isEmpty()) {
            LOGGER.debug("Automatic study monitoring not applicable to any loaded object.");
            return;
        }

        // Null covers both no difference found at study level and a failed object search; either
        // way this round ends.
        IDataInfo newData = checkNewData(loadedObjects);
        if (newData == null) {
            // no changes
            LOGGER.debug("No modified studies found.");
            return;
        }

        // Keeps only the first object seen per SOP instance UID, skipping later duplicates in the
        // result; the map is later handed to DataReloader as the lookup of fresh objects.
        Map<String, IObjectInfo> newObjects = new HashMap<>(256);
        List<IObjectInfo> additionalObjects = new ArrayList<>();
        // Filled only for trace logging; otherwise null, so nothing is collected and the null
        // checks below skip it.
        List<IObjectInfo> changedObjects = (IS_UPDATE_DETECTION_ENABLED) && LOGGER.isTraceEnabled() ? new ArrayList<>() : null;
        Set<IDisplaySet> changedDisplaySets = new HashSet<>();

        for (IObjectInfo objectInfo : DataInfoUtilities.getLevel(newData, IObjectInfo.class)) {
            String sopInstanceUID = objectInfo.getSOPInstanceUID();
            if (newObjects.containsKey(sopInstanceUID)) {
                continue;
            }
            newObjects.put(sopInstanceUID, objectInfo);

            // Removed before the support check, so an unsupported object the server still returns
            // is not mistaken for a removed one.
            Pair<Date, List<IDisplaySet>> dataOfTheLoadedObject = loadedObjects.remove(sopInstanceUID);
            if (!isSupported(objectInfo)) {
                continue;
            }
            // An object not among the loaded ones counts as additional only if its server
            // timestamp lies after the initial load; objects without that timestamp or with an
            // earlier one are ignored.
            if (dataOfTheLoadedObject == null) {
                if (isCreatedAfterSearch(objectInfo, loadedObjects.getInitialLoad())) {
                    additionalObjects.add(objectInfo);
                }
            } else if (IS_UPDATE_DETECTION_ENABLED && isChanged(objectInfo, dataOfTheLoadedObject.getLeft())) {
                if (changedObjects != null) {
                    changedObjects.add(objectInfo);
                }
                changedDisplaySets.addAll(dataOfTheLoadedObject.getRight());
            }
        }

        // Display sets still in the map hold objects the object search no longer returned.
        Set<IDisplaySet> removedDisplaySets = loadedObjects.getDisplaySets();
        // For example, 3 new objects with no changed or removed display sets load silently; a
        // single changed or removed display set sends all cases to the dialog instead.
        if (!additionalObjects.isEmpty() && removedDisplaySets.isEmpty() && changedDisplaySets.isEmpty()) {
            // Only additional objects: load them without asking the user
            LOGGER.info("Automatically loading {} objects ...", additionalObjects.size());
            LOGGER.debug("Automatically loading objects: {}", additionalObjects);
            // The popup method is passed as the callback given to DataReloader.
            DataReloader.loadAdditionalObjects(additionalObjects, AutomaticStudyMonitoring::showAdditionalObjectsAvailableMessage);
        } else if (removedDisplaySets.isEmpty() && changedDisplaySets.isEmpty()) {
            LOGGER.debug("No modified objects found.");
        } else {
            // There are some modifications detected. Ask user if reload is wanted
            if (LOGGER.isInfoEnabled()) {
                StringBuilder msg = new StringBuilder();
                msg.append("Some modified data found: ");
                if (!additionalObjects.isEmpty()) {
                    msg.append(additionalObjects.size());
                    msg.append(" additional objects, ");
                }
                if (!changedDisplaySets.isEmpty()) {
                    msg.append(changedDisplaySets.size());
                    msg.append(" display sets with changed data, ");
                }
                if (!removedDisplaySets.isEmpty()) {
                    msg.append(removedDisplaySets.size());
                    msg.append(" display sets with removed data");
                }
                LOGGER.info(msg.toString());
            }
            if (!additionalObjects.isEmpty()) {
                LOGGER.debug("Requesting loading of new objects: {}", additionalObjects);
            }
            if (CollectionUtils.isNotEmpty(changedObjects)) {
                LOGGER.trace("Requesting reloading of changed objects: {}", changedObjects);
            }
            // UIDs left in the map are the loaded objects the server search did not return.
            Set<String> deletedObjects = loadedObjects.getSOPInstanceUIDs();
            if (!deletedObjects.isEmpty()) {
                LOGGER.debug("Requesting removal of deleted objects: {}", deletedObjects);
            }

            // The periodic task is stopped while the dialog is open, so that no second dialog can
            // be stacked on top of it. The dialog handler reschedules it unless the user turns
            // monitoring off. If another patient was selected meanwhile, the task scheduled for
            // that patient is kept and no dialog is shown.
            synchronized (this) {
                if (DataSelectionManager.getInstance().getCurrentPatient() != currentPatient) {
                    return;
                }
                cancel();
            }
            // The combined list is built on the timer thread before the dialog is handed to the
            // event thread.
            List<IModifiedSeries> modifiedSeries = new ArrayList<>();
            modifiedSeries.addAll(AdditionalSeries.createList(additionalObjects));
            modifiedSeries.addAll(ModifiedDisplaySet.createList(changedDisplaySets, removedDisplaySets));

            EventUtil.invoke(new Runnable() {
                @Override
                public void run() {
                    ModifiedSeriesDialog dlg = new ModifiedSeriesDialog(modifiedSeries);
                    dlg.setVisible(true);
                    int userSelection = dlg.getDialogResult();
                    // Result 0 means reload; a failing reload is only logged, so the rescheduling
                    // decision below still runs.
                    if (userSelection == 0) {
                        // Reload modified data
                        try {
                            // The reloader gets the fresh objects by UID and the display set count
                            // of the base study, then the changed, removed and additional data.
                            DataReloader reloader = new DataReloader(newObjects, loadedObjects.getDisplaySetCountOfBaseStudy());
                            reloader.addModifiedDisplaySets(changedDisplaySets);
                            reloader.addModifiedDisplaySets(removedDisplaySets);
                            reloader.addAdditionalObjectInfos(additionalObjects);
                            reloader.reload();
                        } catch (Exception e) {
                            LOGGER.error("Reloading modified data failed.", e);
                        }
                    } else {
                        LOGGER.info("Reloading modified data declined by user.");
                    }
                    // Only result 1 leaves the task cancelled until the next patient selection;
                    // every other result, including 0, schedules the next check one full period
                    // later.
                    if (userSelection == 1) {
                        LOGGER.info("Disabling automatic study monitoring for current patient (on user request).");
                    } else {
                        schedule(MONITORING_PERIOD);
                    }
                }
            });
        }
    }

    /**
     * Compares the series and instance counts of any loaded study info with the same UID against
     * the server's. For example, loaded 2 series with 100 instances and server 2 with 101 gives
     * false; a zero count on the server never matches, and an unknown study logs a warning and
     * returns false.
     */
    private boolean studyMatched(IStudyInfo newStudy, AutomaticStudyMonitoringDataMap loadedObjects) {
        Optional<IStudyInfo> oldStudy = loadedObjects.getStudyInfos(newStudy.getStudyUID()).stream().findAny();

        if (oldStudy.isPresent()) {
            int instanceCountOld = oldStudy.get().getInt(Tag.NumberOfStudyRelatedInstances);
            int seriesCountOld = oldStudy.get().getInt(Tag.NumberOfStudyRelatedSeries);

            int instanceCount = newStudy.getInt(Tag.NumberOfStudyRelatedInstances);
            int seriesCount = newStudy.getInt(Tag.NumberOfStudyRelatedSeries);

            LOGGER.debug("Study {} now has {} series (was: {}) and {} objects (was: {})", newStudy.getStudyUID(), seriesCount,
                    seriesCountOld, instanceCount, instanceCountOld);
            return instanceCount == instanceCountOld && seriesCount == seriesCountOld && seriesCount != 0 && instanceCount != 0;
        } else {
            LOGGER.warn("Study {} not found among loaded studies", newStudy.getStudyUID());
            return false;
        }
    }

    /**
     * Works in two stages. When only slice data is loaded, a cheap study-level search runs first
     * and null is returned if study count, per-study counts and the thin-slice check show nothing
     * new; otherwise an object-level search runs and its result is returned.
     */
    private IDataInfo checkNewData(AutomaticStudyMonitoringDataMap loadedObjects) {
        Collection<String> loadedStudies = loadedObjects.getStudyKeys();
        List<IDataInfoSource> sources = loadedObjects.getSources();
        LOGGER.debug("Performing automatic study monitoring on archives {} for studies: {}", sources, loadedStudies);

        // Without this condition the study-level comparison is skipped and the object-level search
        // always runs.
        if (loadedObjects.hasOnlySliceData()) {
            IPersistantFilter filter = FilterUtilities.getStudiesByKeys(loadedStudies);
            filter.setExpandLevel(Level.Study);
            IDataInfo newData = FilterHelper.performSyncSearch(filter, sources);
            List<IStudyInfo> currentStudies;
            // A failed study search counts as zero studies, which differs from the loaded count
            // whenever studies are loaded and so forces the object search.
            if (newData == null) {
                LOGGER.warn("Search for studies has failed");
                currentStudies = Collections.emptyList();
            } else {
                currentStudies = DataInfoUtilities.getLevel(newData, IStudyInfo.class);
            }
            int currentStudyCount = currentStudies.size();
            int loadedStudyCount = loadedStudies.size();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found {} of {} loaded studies on archives {}: {}", currentStudyCount, loadedStudyCount, sources, toLoggingString(currentStudies));
            }

            boolean newFound = false;
            // For example, 3 loaded study keys but only 2 studies found means some study changed
            // or vanished, so new data is assumed.
            if (currentStudyCount != loadedStudyCount) {
                // not all loaded studies were found
                newFound = true;
            }
            for (IStudyInfo study : currentStudies) {
                if (!studyMatched(study, loadedObjects)) {
                    // some new stuff in the study
                    newFound = true;
                    break;
                }
            }
            // Even when all counts match, additional thin-slice data for any loaded study forces
            // the object search.
            if (loadedObjects.hasThickSliceArchives()) {
                // search for thin slice data
                for (String studyInstanceUID : loadedStudies) {
                    if (ImpaxEECycleListProvider.hasAdditionalThinSliceData(studyInstanceUID,
                            loadedObjects.getSeriesInfo(studyInstanceUID),
                            loadedObjects.getThinSliceArchive(studyInstanceUID))) {
                        LOGGER.debug("Study {} has additional thin slice data", studyInstanceUID);
                        newFound = true;
                        break;
                    }
                }
            }

            if (!newFound) {
                return null;
            }
        }

        // Search for the objects by the specified keys
        IPersistantFilter filter = FilterUtilities.getStudiesByKeys(loadedStudies);
        // Expanding to object level returns every object of the loaded studies, which the caller
        // compares one by one with the loaded map.
        filter.setExpandLevel(Level.Object);
        IDataInfo newData = FilterHelper.performSyncSearch(filter, sources);
        // A failed object search returns null like "no change", so the caller does nothing until
        // the next period.
        if (newData == null) {
            LOGGER.warn("Search for objects has failed");
            return null;
        }
        if (LOGGER.isDebugEnabled()) {
            List<IStudyInfo> currentStudies = DataInfoUtilities.getLevel(newData, IStudyInfo.class);
            LOGGER.debug("Found some objects for {} of {} loaded studies on archives {}: {}", currentStudies.size(), loadedStudies.size(), sources, toLoggingString(currentStudies));
            LOGGER.trace("Found the following objects on archives {}: {}", sources, newData);
        }

        // also search the thin-slice data
        if (loadedObjects.hasThickSliceArchives()) {
            // expandThinSliceArchive is called for every study, also when no thin-slice archive is
            // known and null is passed.
            for (IStudyInfo study : DataInfoUtilities.getLevel(newData, IStudyInfo.class)) {
                IDataInfoSource thinSliceArchive = loadedObjects.getThinSliceArchive(study);
                if (thinSliceArchive != null) {
                    LOGGER.debug("Expanding search for {} to thin-slice archive {}", study.getStudyUID(), thinSliceArchive);
                }
                ImpaxEECycleListProvider.expandThinSliceArchive(study, thinSliceArchive);
            }
        }
        return newData;
    }

    /**
     * A missing or unparsable server timestamp yields false, so such an object is never treated as
     * additional.
     */
    private boolean isCreatedAfterSearch(IObjectInfo objectInfo, Date initialLoad) {
        Date serverTimeStamp = getUpdateTimestamp(objectInfo.getAttributes());
        return serverTimeStamp != null && serverTimeStamp.after(initialLoad);
    }

    /**
     * Only viewable SOP classes that are not of the for-processing type are compared; other
     * objects are skipped after being taken out of the loaded map.
     */
    private static boolean isSupported(IObjectInfo objectInfo) {
        String sopClassUID = objectInfo.getSOPClassUID();
        return UIDUtilities.isViewableType(sopClassUID)
                && !UIDUtilities.isType(sopClassUID, UIDType.ForProcessing);
    }

    /**
     * Both timestamps must exist and the server one must be strictly later; equal timestamps count
     * as unchanged.
     */
    private boolean isChanged(IObjectInfo objectInfo, Date originalTimestamp) {
        Date serverUpdateTimestamp = getUpdateTimestamp(objectInfo.getAttributes());
        if (serverUpdateTimestamp != null) {
            return originalTimestamp != null && serverUpdateTimestamp.after(originalTimestamp);
        }
        return false;
    }

    /**
     * Reads a date from a private attribute under the given private creator; any parse exception
     * is logged and turned into null, which every caller treats as "no timestamp".
     */
    static Date getUpdateTimestamp(Attributes dataset) {
        try {
            return dataset.getDate("dcm4che/archive", 0x00430016);
        } catch (Exception e) {
            LOGGER.warn("Parsing server time stamp failed", e);
            return null;
        }
    }

    /**
     * Shows the localized additional-data message through the cycle list provider's popup, passing
     * 7 as the second argument.
     */
    static void showAdditionalObjectsAvailableMessage() {
        CycleListProviderFactory.getInstance().getCycleListProvider().showMessagePopup(Messages.getString("AutomaticStudyMonitoring.AdditionalDataAvailable.Message"), 7);
    }

    /**
     * Catching Exception here matters because an exception escaping a java.util.Timer task ends
     * the timer thread and with it every later check.
     */
    private class AutomaticStudyMonitoringTask extends TimerTask {

        @Override
        public void run() {
            try {
                checkDataOfCurrentPatient();
            } catch (Exception e) {
                LOGGER.error("Automatic study monitoring failed.", e);
            }
        }
    }

    /**
     * Joins the study instance UIDs as "[a, b]"; an empty collection gives "[]".
     */
    static String toLoggingString(Collection<? extends IStudy> studies) {

        return studies.stream().map(IStudy::getStudyInstanceUID).collect(Collectors.joining(", ", "[", "]"));
    }
}
