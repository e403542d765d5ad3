/*
 * Keeps one patient's data model together with everything computed from it: study groups indexed
 * both by group identifier and by study instance UID, study containers built over those groups,
 * the hangings for those containers, and frame-of-reference linkages between display sets. The
 * hanging list stays ordered by HangingComparator, and hangings that listen to the data manager
 * are registered there when inserted. Hanging-protocol evaluation threads take containers through
 * the unchecked-container methods, which mark each one as handed out. merge folds another
 * representation of the same patient into this one, and updateStudyContainers drops containers
 * whose base studies are gone and dismisses their hangings. init must run after construction,
 * because load prioritisation does nothing until the decomposition runtime exists.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.IDataManagerListener;
import com.renvorio.pacs.impaxee.hanging.HPEvaluationThread;
import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientDataMerger;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortManager;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.sync.StudyLinkageInfo;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.vecmath.Vector3d;

/**
 * An implementation for patient representation which logically groups all patient studies into study containers and
 * holds the hangings computed for this patient.
 */
class ImpaxEEPatientRepresentation implements IPatientRepresentation {
    private static final ALogger log = ALogger.getLogger(ImpaxEEPatientRepresentation.class);

    /**
     * One fetcher shared by all instances, taken once from the data manager singleton when the
     * class is loaded.
     */
    private static final IFetcher fetcher = DataManager.getInstance().getFetcher();

    private IPatientData patientData; // Key business data - contains all the patient's studies, series, images and
                                      // header information.

    private volatile boolean isLoading = false; // Whether the patient's objects are still being loaded.

    /**
     * Kept ordered by HangingComparator through sortIntoHangingList; copy-on-write lets the loops
     * over it in notifyStudyRemoved and updateStudyContainers run while other threads add or
     * remove hangings.
     */
    private List<IHanging> hangings = new CopyOnWriteArrayList<>(); // Contains all computed for the current patient
                                                                    // hangings including both sessions and manual user
                                                                    // defined ones.

    private final Map<String, IStudyDataGroup> studyGroupsByIdentifier = new ConcurrentHashMap<>();
    /**
     * A multi-study group is stored under the UID of each of its studies, so one group can be the
     * value of several keys here.
     */
    private final Map<String, IStudyDataGroup> studyGroupsByStudyInstanceUID = new ConcurrentHashMap<>();

    private List<IStudyContainer> studyContainers; // Logically groups patient's studies by prior studies.

    /**
     * Ids are added by getUncheckedStudyContainers and getFirstUncheckedStudyContainer; no code in
     * this class removes them.
     */
    private Set<String> checkedContainers = new HashSet<>(); // Contains identifiers of study containers which were
                                                             // already handed out for hanging protocol evaluation

    private ISplitAndSortRuntime defaultDecompositionRuntime;

    private IHanging activeHanging = null; // currently activated hanging

    /**
     * Sum of frames over all series, recomputed only by updateObjectCount, so it stays 0 until
     * that is first called.
     */
    private int loadedInstances = 0;

    /**
     * Set by createTemporarySession and handed over, and cleared, by removeTemporarySession.
     */
    private Session temporarySession;

    /**
     * Not locked inside this class; getPatientModificationLock hands it to callers that change the
     * patient.
     */
    private Lock loadingLock = new ReentrantLock();

    /**
     * Evaluation started most recently; startHPEvaluation cancels it before replacing it.
     */
    private Cancelable hpEvaluationThread;

    /**
     * Keyed by the frame-of-reference string from StudyLinkageInfo.getFrameOfReference; a plain
     * HashMap, read and written by the synchronized linkage methods.
     */
    private Map<String, StudyLinkageInfo> frameReferenceLinkages = new HashMap<>();

    /**
     * Built from the patient ID and issuer only, and used in log output instead of the full
     * patient key.
     */
    private String loggingKey;

    /**
     * Package private constructor, use HangingFactory for creating
     * {@link ImpaxEEPatientRepresentation}. {@link IPatientData} is all key business data corresponding to the patient.
     *
     * @param patient
     */
    ImpaxEEPatientRepresentation(IPatientData patient) {
        this.patientData = patient;
        // Copy-on-write so that loops over the containers are not disturbed by a concurrent
        // addStudyContainer.
        this.studyContainers = new CopyOnWriteArrayList<>();
        // patient ID (0010,0020) and issuer of patient ID (0010,0021)
        loggingKey = PatientKeyUtils.generatePatientKey(patient.getDicomObject().getString(1048608),
            null,
            patient.getDicomObject().getString(1048609));
    }

    /**
     * Asks the split-and-sort manager for a runtime chosen for this representation; until this
     * runs, getDecompositionRuntime returns null and setLoadPriority returns without action.
     */
    public void init() {
        this.defaultDecompositionRuntime = SplitAndSortManager.getInstance()
                .getAppropriateSplitAndSortRuntime(this);
    }

    /**
     * <p>
     * Actually applies a hanging protocol and adds the resulting hanging to the hanging list of the current
     * patient representation.
     * </p>
     *
     * @param hangProt
     *            chosen hanging protocol.
     * @param studyContainer
     *            study container, which fits for the chosen hanging protocol.
     * @return created hanging state, or <code>null</code> if the same hanging is already present.
     */
    @Override
    public synchronized IHanging applyHangingProtocol(HangingProtocol hangProt, IStudyContainer studyContainer) {
        // The hanging is built before the duplicate check; being synchronized keeps the check and
        // the insertion together against other synchronized callers.
        IHanging newHC = HangingFactory.getInstance().newHangingCase(studyContainer, hangProt);

        if (!isSameHangingInAlready(hangProt, studyContainer)) {
            sortIntoHangingList(newHC);
            return newHC;
        }

        return null;
    }

    @Override
    public IPatientData getPatientData() {
        return patientData;
    }

    @Override
    public String getPatientKey() {
        return patientData.getKey();
    }

    /** {@inheritDoc} */
    @Override
    public int countHangings() {
        return hangings.size();
    }

    @Override
    public List<IHangingSession> getSessions() {
        // Fresh list in hanging order, so the first entry is the most recent session as
        // HangingComparator sorts them.
        List<IHangingSession> sessions = new ArrayList<>();
        for (IHanging el : hangings) {
            if (el instanceof IHangingSession) {
                sessions.add((IHangingSession) el);
            }
        }

        return sessions;
    }

    @Override
    public synchronized void addLinkageInformation(IDisplaySet to, IDisplaySet from, Vector3d shift) {
        // Each link is stored in both directions: under the frame of "to" it records "from" with
        // the shift, and under the frame of "from" it records "to" with the negated shift.
        StudyLinkageInfo li = frameReferenceLinkages.get(StudyLinkageInfo.getFrameOfReference(to));

        if (li == null) {
            li = new StudyLinkageInfo();
            frameReferenceLinkages.put(StudyLinkageInfo.getFrameOfReference(to), li);
        }
        li.addLinkage(from, shift);

        li = frameReferenceLinkages.get(StudyLinkageInfo.getFrameOfReference(from));
        if (li == null) {
            li = new StudyLinkageInfo();
            frameReferenceLinkages.put(StudyLinkageInfo.getFrameOfReference(from), li);
        }
        // The copy keeps the caller's vector and the one stored for "to" unchanged; a shift of (1,
        // 0, -2) is stored as (-1, 0, 2) for the reverse link.
        Vector3d reverse = new Vector3d(shift);
        reverse.negate();
        li.addLinkage(to, reverse);

    }

    @Override
    public synchronized void removeLinkageInformation(IDisplaySet ds) {
        StudyLinkageInfo li = frameReferenceLinkages.get(StudyLinkageInfo.getFrameOfReference(ds));
        if (li != null) {
            // removeLinkage returns the frames of the entries that were linked to ds, and each of
            // those entries also drops its link back to ds.
            List<String> frames2remove = li.removeLinkage(ds);
            for (String el : frames2remove) {
                frameReferenceLinkages.get(el).removeLinkage(ds);
            }
        }

    }

    @Override
    public synchronized StudyLinkageInfo getLinkage(IDisplaySet ds) {
        return frameReferenceLinkages.get(StudyLinkageInfo.getFrameOfReference(ds));
    }

    @Override
    public void setLoadPriority(final Byte priority) {
        // A null priority means "stop loading", so the method acts when loading is in progress or
        // when a priority is given; a null priority with no loading in progress does nothing.
        if (isLoading || priority != null) {
            if (getDecompositionRuntime() == null) {
                return;
            }

            // Collects every loadable object of every display set in the decomposition as one
            // batch.
            final List<IFetchable> toPriorize = new ArrayList<>(64);

            // priorize all display sets
            for (IDisplaySet ds : getDecompositionRuntime().getDisplaySets()) {
                toPriorize.addAll(ds.getLoadable());
            }

            if (!toPriorize.isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.info("Repriorize " + toPriorize.size() + " objects from queue belonging to patient "
                        + loggingKey + " to " + priority);
                }

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        // isLoading is read when the task runs, not when it is scheduled: null
                        // removes the batch from the queue, a first priority appends it, and a
                        // later one only changes the priority of entries still queued.
                        if (priority == null) {
                            isLoading = false;
                            fetcher.removeDatas(toPriorize);
                        } else if (!isLoading) {
                            isLoading = true;
                            fetcher.appendData(toPriorize, priority);
                        } else {
                            fetcher.changePriorityIfExists(toPriorize, priority);
                        }
                    }
                };

                // Runs inline only when starting to load at the current-patient level. With a null
                // priority, isLoading is true at this point, so the && stops before byteValue and
                // the task goes to the "LoadingPrioritize" thread.
                if (!isLoading && priority.byteValue() == IFetcher.prioCurrentPatient) {
                    r.run();
                } else {
                    new Thread(r, "LoadingPrioritize").start();
                }
            }
        }
    }

    @Override
    public IStudyDataGroup notifyStudyRemoved(IStudyData study) {

        final String studyInstanceUID = study.getStudyInstanceUID();
        // The UID mapping is dropped first, whatever is decided below about the group itself.
        final IStudyDataGroup group = studyGroupsByStudyInstanceUID.remove(studyInstanceUID);
        if (group == null) {
            log.warn("Removed study with unknown study group: {}", studyInstanceUID);
            return null;
        }

        // Looks the group's studies up in the patient data, so the removed study still counts if
        // the caller has not yet taken it out of the patient data.
        final boolean isGroupNotEmpty = group.getStudies().stream()
                .anyMatch(studyInGroup -> getPatientData().getStudy(studyInGroup.getKey()) != null);
        // Example: a group of studies A and B, A removed while B is loaded, keeps the group under
        // its identifier, forwards only the study removal to the hangings and returns null.
        if (isGroupNotEmpty) {
            for (IHanging hanging : hangings) {
                hanging.notifyStudyRemoved(study);
            }
            return null;
        }

        // No study of the group is left, so the group leaves the identifier index, each hanging is
        // told the whole group is gone, and the group is returned.
        studyGroupsByIdentifier.remove(group.getIdentifier());

        for (IHanging hanging : hangings) {
            hanging.notifyStudyGroupRemoved(group);
        }

        return group;
    }

    @Override
    public IStudyDataGroup addStudyGroup(String studyKey) {

        final IStudyData study = patientData.getStudy(studyKey);
        // An unknown key yields null, and nothing is registered.
        if (study == null) {
            return null;
        }

        return addStudyGroup(new SingletonStudyDataGroup(study));

    }

    @Override
    public IStudyDataGroup addStudyGroup(String groupName, Collection<String> studyKeys) {

        int studyCount = studyKeys.size();
        // With a single key the result is a singleton group and groupName is not used.
        if (studyCount == 1) {
            return addStudyGroup(studyKeys.iterator().next());
        }

        final List<IStudyData> studies = new ArrayList<>(studyCount);
        for (String studyKey : studyKeys) {
            final IStudyData study = patientData.getStudy(studyKey);
            // Any unknown key aborts with null, before anything is registered; an empty key
            // collection gives a named group with no studies, indexed only by identifier.
            if (study == null) {
                return null;
            }
            studies.add(study);
        }

        return addStudyGroup(new StudyDataGroup(groupName, studies));

    }

    private IStudyDataGroup addStudyGroup(IStudyDataGroup group) {

        // put replaces entries with the same identifier or UID, so the group added last wins.
        studyGroupsByIdentifier.put(group.getIdentifier(), group);
        for (IStudyData study : group.getStudies()) {
            studyGroupsByStudyInstanceUID.put(study.getStudyInstanceUID(), group);
        }

        return group;
    }

    @Override
    public Set<IStudyDataGroup> getStudyGroups() {
        // Copy, so callers cannot change the index; a group appears once even when it is stored
        // under several UIDs.
        return new HashSet<>(studyGroupsByIdentifier.values());
    }

    @Override
    public IStudyDataGroup findStudyGroupForStudyInstanceUID(String studyInstanceUID) {

        // An unknown UID gets a singleton group that is cached here; if createDummyStudyGroup
        // returns null, ConcurrentHashMap stores nothing and null is returned.
        return studyGroupsByStudyInstanceUID.computeIfAbsent(studyInstanceUID, this::createDummyStudyGroup);

    }

    @Override
    public IStudyDataGroup findStudyGroupByIdentifier(String groupIdentifier) {
        return studyGroupsByIdentifier.get(groupIdentifier);
    }

    private IStudyDataGroup createDummyStudyGroup(String studyInstanceUID) {

        log.warn("Creating dummy study group for study {}", studyInstanceUID);
        // Called from inside computeIfAbsent on the UID map, so it writes only to the identifier
        // map.
        final IStudyData study = getPatientData().getStudyByStudyInstanceUID(studyInstanceUID);
        if (study == null) {
            log.error("Unknown study: {}", studyInstanceUID);
            return null;
        }

        final SingletonStudyDataGroup group = new SingletonStudyDataGroup(study);
        studyGroupsByIdentifier.put(group.getIdentifier(), group);
        return group;
    }

    @Override
    public List<IStudyContainer> getStudyContainers() {
        // Read-only view over the live list, not a copy.
        return Collections.unmodifiableList(studyContainers);
    }

    @Override
    public IHanging getDefaultHanging() {
        // Prefers the first session in sorted order, which is the most recent session, and
        // otherwise takes the first hanging.
        if (hangings.isEmpty()) {
            return null;
        }
        for (IHanging el : hangings) {
            if (el instanceof IHangingSession) {
                return el;
            }
        }
        return hangings.get(0);
    }

    @Override
    public IHanging getHanging(int i) {
        // Index into the sorted order; valid values run from 0 to countHangings() - 1.
        return hangings.get(i);
    }

    @Override
    public IHanging getHanging(String hangingIdentifier) {
        for (IHanging hanging : hangings) {
            if (hanging.getIdentifier().equals(hangingIdentifier)) {
                return hanging;
            }
        }
        return null;
    }

    @Override
    public boolean containsHanging(IHanging hangingState) {
        // indexOf matches with equals, not by identity.
        return this.hangings.indexOf(hangingState) >= 0;
    }

    @Override
    public IHanging getActiveHanging() {
        return activeHanging;
    }

    @Override
    public boolean setActiveHanging(IHanging hanging) {

        // null clears the active hanging; any other hanging is accepted only if it is in the list.
        if (hanging == null) {
            activeHanging = null;
            return true;
        }
        if (!this.hangings.contains(hanging)) {
            return false;
        }
        activeHanging = hanging;
        return true;
    }

    /**
     * Searches for a hanging by its identifier
     *
     * @param hangingStateIdentifier
     * @return hanging with the given identifier or <code>null</code>
     */
    private IHanging getHangingState(String hangingStateIdentifier) {
        // Hangings with a null identifier are skipped; the argument itself must not be null.
        IHanging ret = null;
        for (IHanging phs : hangings) {
            if (phs.getIdentifier() != null && hangingStateIdentifier.equals(phs.getIdentifier())) {
                ret = phs;
                break;
            }
        }
        return ret;
    }

    private boolean isSameHangingInAlready(HangingProtocol hp, IStudyContainer container) {
        // Stops at the first user hanging with the same protocol instance (compared by reference)
        // and reports whether that one uses the same container instance; later hangings with that
        // protocol are not looked at.
        for (IHanging hanging : hangings) {
            if (hanging instanceof UserDefinedHangingProtocolRuntime) {
                UserDefinedHangingProtocolRuntime hpr = (UserDefinedHangingProtocolRuntime) hanging;
                if (hpr.getHangingProtocol() == hp) {
                    return hpr.getStudyContainer() == container;
                }
            }
        }

        return false;
    }

    @Override
    public IHanging removeHanging(String hangingStateName) {
        IHanging hanging = getHangingState(hangingStateName);

        if (hanging != null) {

            // If we remove the current active hanging we reset our active hanging to null.
            if (activeHanging != null && hangingStateName.equals(activeHanging.getIdentifier())) {
                activeHanging = null;
            }

            return this.hangings.remove(hanging) ? hanging : null;
        }

        return null;
    }

    @Override
    public void addHanging(IHanging hanging) {
        // A session whose identifier is already in the list is silently ignored; hangings of other
        // types are always inserted.
        if (hanging instanceof IHangingSession) {
            String newIdentifier = hanging.getIdentifier();
            for (IHanging el : hangings) {
                if (el.getIdentifier().equals(newIdentifier)) {
                    return;
                }
            }

        }

        sortIntoHangingList(hanging);
    }

    @Override
    public String toLoggingString() {
        return loggingKey;
    }

    @Override
    public String toString() {
        return getPatientKey();
    }

    @Override
    public void cleanUp() {
        // Hangings are dropped and the evaluation thread cancelled before the patient data and
        // containers are cleaned up.
        activeHanging = null;
        hangings.clear();
        if (hpEvaluationThread != null) {
            hpEvaluationThread.cancel();
        }
        if (patientData != null) {
            patientData.cleanUp();
        }

        for (IStudyContainer sc : studyContainers) {
            sc.cleanUp();
        }
        studyContainers.clear();

        isLoading = false;

        defaultDecompositionRuntime = null;

        temporarySession = null;

        frameReferenceLinkages.clear();
    }

    @Override
    public synchronized void startHPEvaluation(List<HangingProtocol> hangingProtocols,
        IStudyContainer containerToCheck) {
        // Only one evaluation at a time: the previous one is cancelled before a new one starts.
        if (hpEvaluationThread != null) {
            hpEvaluationThread.cancel();
        }
        if (hangingProtocols == null) {
            hangingProtocols = HPRegistry.getInstance().getActiveHangingProtocolsForCurrentRole();
        }

        // The flag is true when a single container is to be checked; that container is passed in
        // before the thread starts.
        HPEvaluationThread hpThread = new HPEvaluationThread(hangingProtocols, this, containerToCheck != null);
        if (containerToCheck != null) {
            hpThread.setStudyContainer(containerToCheck);
        }

        hpThread.start();
        hpEvaluationThread = hpThread;
    }

    @Override
    public boolean hasRunningHPEvaluation() {
        return hpEvaluationThread != null && hpEvaluationThread.isRunning();
    }

    @Override
    public ISplitAndSortRuntime getDecompositionRuntime() {
        return defaultDecompositionRuntime;
    }

    @Override
    public synchronized void addStudyContainer(IStudyContainer sc) {
        this.studyContainers.add(sc);
        // Gives the container its back reference to this representation.
        sc.setPatientRepresentation(this);
    }

    @Override
    public void updateStudyContainers() {
        Iterator<IStudyContainer> it = this.studyContainers.iterator();

        List<IStudyContainer> removed = new ArrayList<>();
        // Removed containers are only collected here, because the iterator of a
        // CopyOnWriteArrayList does not support remove.
        while (it.hasNext()) {
            IStudyContainer el = it.next();
            if (!isStillLoaded(el.getBaseStudy())) {
                removed.add(el);
            }
        }

        this.studyContainers.removeAll(removed);

        // Refresh state for loaded priors
        Collection<IStudyData> remainingStudies = patientData.getStudies();
        // Every remaining container is refreshed against the UIDs of the studies still present, so
        // priors that have been unloaded no longer count as loaded.
        Set<String> remainingStudyInstanceUIDs = new HashSet<>(remainingStudies.size());
        for (IStudyData study : remainingStudies) {
            remainingStudyInstanceUIDs.add(study.getStudyInstanceUID());
        }
        for (IStudyContainer el : studyContainers) {
            el.updateLoadedPriors(remainingStudyInstanceUIDs);
        }

        if (!removed.isEmpty()) {
            // Only hangings whose container was removed in this call are dismissed, all through
            // HangingUtil.
            Iterator<IHanging> itH = this.hangings.iterator();
            List<IHanging> removeH = new ArrayList<>();
            while (itH.hasNext()) {
                IHanging h = itH.next();
                if (removed.contains(h.getStudyContainer())) {
                    removeH.add(h);
                }
            }
            HangingUtil.dismissHangings(this, removeH);
        }

    }

    private boolean isStillLoaded(IStudyDataGroup baseStudyGroup) {

        // True as soon as any study of the group is still present by key; an empty group counts as
        // not loaded.
        for (IStudyData baseStudy : baseStudyGroup.getStudies()) {
            if (patientData.getStudy(baseStudy.getKey()) != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public IStudyContainer getStudyContainerForStudyInstanceUID(String studyInstanceUID) {
        // The first container in list order that holds the UID wins.
        for (IStudyContainer el : studyContainers) {
            if (el.hasStudyWithStudyInstanceUID(studyInstanceUID)) {
                return el;
            }
        }
        return null;
    }

    @Override
    public boolean hasContainerForBaseStudyGroup(String groupIdentifier) {

        for (IStudyContainer el : studyContainers) {
            if (el.getBaseStudy().getIdentifier().equals(groupIdentifier)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized List<IStudyContainer> getUncheckedStudyContainers() {
        // Returns the unchecked containers and marks them as checked in one synchronized step, so
        // a container is not handed out again by this method or getFirstUncheckedStudyContainer.
        List<IStudyContainer> containers = new ArrayList<>();
        for (IStudyContainer el : studyContainers) {
            if (!checkedContainers.contains(el.getId())) {
                containers.add(el);
                checkedContainers.add(el.getId());
            }
        }
        return containers;
    }

    @Override
    public synchronized IStudyContainer getFirstUncheckedStudyContainer() {
        IStudyContainer el = peekFirstUncheckedStudyContainer();
        if (el != null) {
            checkedContainers.add(el.getId());
        }
        return el;
    }

    @Override
    public IStudyContainer peekFirstUncheckedStudyContainer() {
        // Unlike getFirstUncheckedStudyContainer, this does not mark the container as checked.
        for (IStudyContainer el : studyContainers) {
            if (!checkedContainers.contains(el.getId())) {
                return el;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean hasUncheckedStudyContainers() {
        for (IStudyContainer el : studyContainers) {
            if (!checkedContainers.contains(el.getId())) {
                return true;
            }
        }
        return false;
    }

    private void sortIntoHangingList(IHanging hanging) {

        try {
            // binarySearch returns -(insertion point) - 1 when there is no equal element, so -3
            // becomes index 2; when an equal element is found, the new hanging goes before it.
            int pos = Collections.binarySearch(hangings, hanging, HangingComparator.instance);
            pos = (pos < 0) ? -pos - 1 : pos;
            hangings.add(pos, hanging);
        } catch (Exception e) {
            log.warn("Sorting hanging into hanging list failed, adding at end of list: " + hanging, e);
            hangings.add(hanging);
        }

        // Hangings that listen to data changes are registered with the data manager as they are
        // inserted.
        if (hanging instanceof IDataManagerListener) {
            DataManager.getInstance().addListener((IDataManagerListener) hanging);
        }
    }

    // This comparator is used for comparing different types of IHanging
    // instances. Currently, the following comparison is used:
    //
    // - hangings of different types are ordered by the priority of their hanging type
    // - sessions are sorted by datetime (most recent first), then by their name
    // - user hangings are sorted by the date of their base study group (most recent first), then by the group
    // identifier, then by priority, then by name
    private static class HangingComparator implements Comparator<IHanging> {

        private static final HangingComparator instance = new HangingComparator();

        @Override
        public int compare(IHanging o1, IHanging o2) {

            final HangingType hangingType1 = o1.getHangingType();
            final HangingType hangingType2 = o2.getHangingType();

            // Hangings of the same type other than SESSION and USER_HP fall through to the type
            // priority, which is equal, so they compare as 0.
            if (hangingType1 == hangingType2) {

                // compare sessions
                if (hangingType1 == HangingType.SESSION) {

                    // Assumes every SESSION hanging is a Session.
                    final Date date1 = ((Session) o1).getDateTime();
                    final Date date2 = ((Session) o2).getDateTime();

                    // most recent sessions first
                    int compareResult = CompareUtils.compareAdvanced(date2, date1);

                    // special handling if date and time are the same
                    if (compareResult == 0) {
                        // Equal date-times fall back to the visible names; a null date is handled
                        // by CompareUtils.compareAdvanced.
                        compareResult = compareSessionNames(o1, o2);
                    }

                    return compareResult;

                    // compare user hangings
                } else if (hangingType1 == HangingType.USER_HP) {

                    final UserDefinedHangingProtocolRuntime userHanging1 = (UserDefinedHangingProtocolRuntime) o1;
                    final UserDefinedHangingProtocolRuntime userHanging2 = (UserDefinedHangingProtocolRuntime) o2;

                    // The base study groups' earliest study date-times are passed as (o2, o1)
                    // below, which puts the most recent first.
                    final IStudyDataGroup o1BaseStudy = userHanging1.getBaseStudyGroup();
                    final IStudyDataGroup o2BaseStudy = userHanging2.getBaseStudyGroup();

                    // most recent studies first
                    int compareResult = CompareUtils.compareAdvanced(o2BaseStudy.getEarliestStudyDateTime(),
                            o1BaseStudy.getEarliestStudyDateTime());
                    if (compareResult != 0) {
                        return compareResult;
                    }

                    // lexicographically compare by study group identifiers
                    compareResult = o1BaseStudy.getIdentifier().compareTo(o2BaseStudy.getIdentifier());
                    if (compareResult != 0) {
                        return compareResult;
                    }

                    // compare by hanging priority
                    compareResult = CompareUtils.compareAdvanced(userHanging1.getPriority(), userHanging2.getPriority());
                    if (compareResult != 0) {
                        return compareResult;
                    }

                    // special handling if study, date and time, and priority are the same
                    return compareSessionNames(o1, o2);

                }

            }

            // otherwise order by the priority of the hanging type
            return Integer.compare(hangingType1.getPriority(), hangingType2.getPriority());
        }

        private int compareSessionNames(IHanging hanging1, IHanging hanging2) {
            // Null names sort before any non-null name, and two null names compare as 0.
            String name1 = hanging1.getVisibleName();
            String name2 = hanging2.getVisibleName();

            if (name1 == null) {
                if (name2 == null) {
                    return 0;
                }
                return -1;
            }

            if (name2 == null) {
                return 1;
            }

            // statements above guarantee non-null input values for the collator
            Collator collator = Collator.getInstance();
            // PRIMARY strength ignores case and accent differences in the default locale, so
            // "chest" and "Chest" compare as 0.
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(name1, name2);
        }
    }

    @Override
    public synchronized void updateObjectCount() {

        // Counts frames, not objects: two series with 10 and 1 frames give 11.
        this.loadedInstances = 0;

        for (IStudyData study : patientData.getStudies()) {
            for (ISeriesData series : study.getSeries()) {
                loadedInstances += series.getNumberOfFrames();
            }
        }

    }

    @Override
    public int getNumberOfInstances() {
        return loadedInstances;
    }

    @Override
    public int getNumberOfStudieContainers() {
        return this.studyContainers.size();
    }

    @Override
    public void createTemporarySession() {
        // Replaces any earlier temporary session; the new session is dated now and starts with one
        // new snapshot at index 0.
        Session session = new Session(HangingUtil.createSessionName(), this, new Date(), false);
        AbstractSnapshotRuntime snap = session.getSnapshotModel().newInstance();
        session.getSnapshotModel().insertAt(0, snap);
        temporarySession = session;
    }

    @Override
    public Session removeTemporarySession() {
        Session result = temporarySession;
        temporarySession = null;
        return result;
    }

    @Override
    public Lock getPatientModificationLock() {
        return loadingLock;
    }

    @Override
    public boolean merge(IPatientRepresentation newPatient) {

        // merge patient data
        IPatientData newPatientData = newPatient.getPatientData();

        for (IObjectInfo obj : newPatientData.getAdditionalObjects()) {
            patientData.addAdditionalObjects(obj);
        }

        // Each registered merger extension then copies its own share of the new data into this
        // patient's data.
        for (IPatientDataMerger merger : IPatientDataMerger.FACTORY.getExtensions()) {
            merger.merge(patientData, newPatientData);
        }

        // merge study goups
        mergeStudyGroups(newPatient.getStudyGroups());

        // merge studies
        return mergeStudies(newPatientData.getStudies());

    }

    private boolean mergeStudies(Collection<IStudyData> newStudies) {

        boolean modified = false;
        for (IStudyData newStudy : newStudies) {

            IStudyData study = patientData.getStudy(newStudy.getKey());
            if (study == null) {
                // An unknown study is taken over whole, with its series and objects.
                patientData.addStudy(newStudy, true);
                study = newStudy;
                modified = true;
            } else {
                for (ISeriesData newSerie : newStudy.getSeries()) {

                    ISeriesData serie = study.getSeries(newSerie.getKey());
                    if (serie == null) {
                        study.addSeries(newSerie);
                        modified = true;
                    } else {
                        // An existing series takes every new object when the object counts differ
                        // or when the new series comes from an XDS source; with equal counts from
                        // another source nothing is copied.
                        if (serie.getObjectCount() != newSerie.getObjectCount() || isFromXDS(newSerie)) {
                            for (IImageObjectData object : newSerie.getObjects()) {
                                serie.addObject(object);
                            }
                            modified = true;
                        } else {
                            log.warn("Series already there{}", newSerie.getKey());
                        }
                    }

                }
            }
            // modified is never reset inside the loop, so once one study has changed, this study
            // and every later one are touched as well.
            if (modified) {
                patientData.touchStudy(study);
            }
        }
        return modified;
    }

    private void mergeStudyGroups(Set<IStudyDataGroup> newStudyGroups) {

        for (IStudyDataGroup newStudyGroup : newStudyGroups) {

            final IStudyDataGroup existingStudyGroup = findStudyGroupByIdentifier(newStudyGroup.getIdentifier());
            // A group whose identifier is already known is left alone.
            if (existingStudyGroup == null) {

                final List<IStudyData> newStudies = newStudyGroup.getStudies();
                final List<IStudyData> unknownStudies = filterUnknownStudies(newStudies);
                // All of the group's studies are new here, so the group is taken over as it is.
                if (newStudies.size() == unknownStudies.size()) {

                    addStudyGroup(newStudyGroup);

                } else {

                    // Example: a new group {A, B} where A is already loaded is dropped, B gets a
                    // singleton group of its own, and A keeps its current group.
                    log.error("Contradictory study grouping information, grouping disabled: {}", newStudyGroup);
                    for (IStudyData unknownStudy : unknownStudies) {
                        addStudyGroup(new SingletonStudyDataGroup(unknownStudy));
                    }

                }

            }

        }

    }

    private List<IStudyData> filterUnknownStudies(List<IStudyData> studies) {

        // Keeps the studies whose key is not yet in this patient's data.
        return studies.stream() //
                .filter(study -> patientData.getStudy(study.getKey()) == null) //
                .collect(Collectors.toList());

    }

    private static boolean isFromXDS(ISeriesData series) {

        // True only when the series was queried from a data info node whose type is "XDS".
        final IDataInfoSource source = series.getQueryObject().getSource();
        return source instanceof IDataInfoNode && "XDS".equals(((IDataInfoNode) source).getType());

    }

}
