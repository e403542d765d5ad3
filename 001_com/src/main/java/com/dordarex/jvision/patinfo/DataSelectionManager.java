package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.WaitForImagesUtil;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.MultiPatientHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.TEventHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.hanging.HangingController;
import com.dordarex.jvision.toptoolbar.StoreTemporarySessions;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.JComponent;

/**
 * The <code>DataSelectionManager</code> manages the selection of data from the
 * data manager. It defines the current patient, the current hanging case and
 * the current snapshot.
 * <p>
 * It is the main class for propagating patient changes.
 */
public class DataSelectionManager {

    /**
     * Mandatory Singleton structure.
     */
    private static final DataSelectionManager instance = new DataSelectionManager();

    static public DataSelectionManager getInstance() {
        return instance;
    }

    /*
     * Fields
     */

    private static final ALogger log = ALogger.getLogger(DataSelectionManager.class);

    /** Interaction modifier forcing the active study notification even if the study did not change. */
    public static final int STUDY_RESEND_OVERRIDE = 678954;

    private final boolean captureSnapshotStatus = Config.impaxee.jvision.HANGMAN.CaptureSnapshotStatus.get();

    /** List of maintaining listeners. */
    private List<IDataSelectionListener> listeners;

    /** List of maintaining listeners. */
    private List<ISelectionListener> selectionListeners;

    private DataManager dm;

    /** Current patient. */
    private IPatientRepresentation currentPatient;

    /** Snapshot currently hung up. */
    private AbstractSnapshotRuntime currentSnapshot;

    /** Help object to get notified whenever a new active image is selected */
    private MyActiveImageEventHandler myActiveImageEventHandler;

    private PAction escapeMouseMode;

    // State of local patient comparison
    private boolean isMultiPatientCompareActive;

    private MultiPatientHangingProtocolRuntime multiPatientHangingProtocolRuntime;

    /**
     * Whether capturing of the current hangup is suppressed.
     */
    private boolean blockCapturing = false;

    private DataSelectionManager() {
        dm = DataManager.getInstance();
        // Copy-on-write lists let listeners add or remove themselves while a notification is
        // iterating, without a ConcurrentModificationException.
        this.listeners = new CopyOnWriteArrayList<IDataSelectionListener>();
        this.selectionListeners = new CopyOnWriteArrayList<ISelectionListener>();

        DataManager.getInstance().addListener(new MapCleaningDataManagerListener());
        this.addListener(new LoadPriorityUpdaterListener());
        this.myActiveImageEventHandler = new MyActiveImageEventHandler();
        TEventDispatch.addListener(this.myActiveImageEventHandler);
    }

    private MultiPatientHangingProtocolRuntime getMultiPatientHangingProtocolRuntime() {
        if (multiPatientHangingProtocolRuntime == null) {
            multiPatientHangingProtocolRuntime = new MultiPatientHangingProtocolRuntime(getMultiPatientHPId());
        }
        return multiPatientHangingProtocolRuntime;
    }

    public String getMultiPatientHPId() {
        // The identifier is built from a localized text, so it depends on the UI language.
        return "--" + Messages.getString("DataSelectionManager.MultiPatientHangingName") + "--";
    }

    /*
     * Business
     */

    /**
     * Displays the current patient after new data is received.
     * <ul>
     * <li>Refreshes the hangings for that patient.
     * <li>Sets the patient as current patient.
     * </ul>
     * 
     * @param patientKey
     *            the current patient.
     */
    public void displayCurrentPatient(String patientKey) {
        IPatientRepresentation pr = null;
        if (patientKey != null)
            pr = DataManager.getInstance().getPatientRepresentation(patientKey);
        // An unknown or null key does nothing, including leaving the current patient selected.
        if (pr == null)
            return;
        // Refreshing the current patient keeps its active hanging unless it has none or new
        // studies are configured to be activated. Any other patient always gets its hanging
        // activated.
        boolean isCurrentPatient = (pr == getInstance().getCurrentPatient());

        DataManager.getInstance().refreshHangings(pr, true,
                (!isCurrentPatient || pr.getActiveHanging() == null || DataManager.NEW_STUDIES_GET_ACTIVATED));

        setCurrentPatient(pr);
    }

    /**
     * Get current patient.
     * 
     * @return current patient.
     */
    public IPatientRepresentation getCurrentPatient() {
        return this.currentPatient;
    }

    /**
     * Checks if the given patient currently is the current selected patient.
     */
    public boolean isCurrentPatient(IPatientData patient) {
        if ((patient == null) || (currentPatient == null)) {
            return false;
        }
        return patient.equals(currentPatient.getPatientData());
    }

    /**
     * Signal that a patient has been clicked on the patient tab.
     * 
     * @param prep
     *            the patient which has been clicked.
     */
    public void patientClicked(IPatientRepresentation prep, int modifierMask) {
        notifyPatientClicked(prep.getPatientData(), modifierMask);
    }

    private void handleMouseMode() {
        if (escapeMouseMode == null) {
            // The action is looked up once and reused. It resets the mouse mode whenever a
            // previously selected patient is left.
            escapeMouseMode = PActionRegistry.getAction(MouseModeActionProvider.NORMAL_MOUSE_MODE);
        }
        escapeMouseMode.perform(null);
    }

    /**
     * Sets the current patient.
     * 
     * @param currentPatient
     *            the new current patient.
     */
    public boolean setCurrentPatient(IPatientRepresentation currentPatient) {

        boolean onlyOnePatient = Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get();

        // A null patient takes this early path only when one-patient loading is configured.
        // Otherwise a null patient falls through to the general switch below, which also notifies
        // listeners and captures the outgoing hangup.
        if ((currentPatient == null) && onlyOnePatient) {
            IPatientRepresentation old = this.currentPatient;
            this.currentPatient = null;
            if (old != null) {
                notifyNewPatientSelected(old, null);
                this.myActiveImageEventHandler.setStudyUIDLastActive(null);
                handleMouseMode();
            }
            clearCurrentSnapshot();
            return true;
        }

        // Patients are compared by identity. Selecting the same representation again captures
        // nothing, notifies no one and returns false.
        if (this.currentPatient != currentPatient) {
            // The capture must run before currentPatient is reassigned, because
            // captureCurrentHangup reads the active hanging and snapshot of the current patient.
            // After the switch it would capture the new patient's state instead of the one being
            // left.
            captureCurrentHangup(false);

            // This acts on the outgoing patient, so it must also run before currentPatient is
            // reassigned.
            handleAutomaticSessionStorage(this.currentPatient, onlyOnePatient);
            IPatientRepresentation previousPatient = this.currentPatient;
            this.currentPatient = currentPatient;

            if (isPatientCompareOrPatientMergeActive()) {
                // switch off the anonymous mode
                Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(false);
            }

            IHanging activeHangingState = null;

            boolean isUpdateActiveHangingEnabled = true;

            notifyNewPatientSelected(previousPatient, currentPatient);

            if (currentPatient != null) {
                // new study containers were added to the patient, so refresh
                // the hangings for this patient
                boolean hasNewStudyContainers = currentPatient.hasUncheckedStudyContainers();
                activeHangingState = currentPatient.getActiveHanging();
                if (hasNewStudyContainers) {
                    // Hangings are re-evaluated only when new study containers arrived. A Session
                    // that is active is kept unless there was no active hanging at all.
                    activeHangingState = DataManager.getInstance().refreshHangings(currentPatient, true,
                            (activeHangingState == null || (DataManager.NEW_STUDIES_GET_ACTIVATED && !(activeHangingState instanceof Session))));

                    // When the refresh yields no hanging, no hanging is activated for the new
                    // patient.
                    if (activeHangingState == null)
                        isUpdateActiveHangingEnabled = false;
                }

                // multiPatientHangingProtocolRuntime is non-null here, because activating compare
                // calls the lazy getter before this flag is read. The runtime is added only once
                // per patient, and the hanging case it returns is the one that gets activated.
                if (isMultiPatientCompareActive) {
                    if (!currentPatient.containsHanging(multiPatientHangingProtocolRuntime)) {
                        currentPatient.addHanging(multiPatientHangingProtocolRuntime);
                        multiPatientHangingProtocolRuntime.addPatient(currentPatient);
                        activeHangingState = multiPatientHangingProtocolRuntime;
                    }
                    // Clearing the active hanging makes the later setActiveHanging treat the
                    // compare hanging as a change.
                    currentPatient.setActiveHanging(null);
                    myActiveImageEventHandler.setStudyUIDLastActive(null);
                }
            }

            String activeHangingIdentifier = ((activeHangingState != null) ? activeHangingState.getIdentifier() : null);

            clearCurrentSnapshot();

            if (previousPatient != null) {
                handleMouseMode();
            }

            if (isUpdateActiveHangingEnabled && currentPatient != null) {
                // Clearing the active hanging first makes the following setActiveHanging see a
                // change even when the identifier is unchanged. Without it, no snapshot would be
                // selected, no hangup run and no hanging case listeners notified for the newly
                // selected patient.
                currentPatient.setActiveHanging(null); // reset to provoke selection change
                setActiveHanging(currentPatient, activeHangingIdentifier);
            }

            if (previousPatient != null) {
                boolean loadOnlyOnePatient = Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get();
                // With more than two loaded patients and no one-patient or compare mode, every
                // patient other than the new current one is stored to the cache.
                if (!loadOnlyOnePatient && !isMultiPatientCompareActive && dm.getPatientCount() > 2) {
                    for (IPatientRepresentation patient : dm.getPatientRepresentations()) {
                        if (patient != currentPatient && patient != null) {
                            patient.getPatientData().storeToCache();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void handleAutomaticSessionStorage(IPatientRepresentation patient, boolean onlyOnePatient) {
        if (patient == null)
            return;
        // The temporary session is dropped when automatic storing is off, when only one patient is
        // loaded, during compare, or when the patient is no longer loaded. Otherwise one is
        // created for later restore.
        if (onlyOnePatient || isMultiPatientCompareActive || !StoreTemporarySessions.isActivated()
                || !DataManager.getInstance().getPatientRepresentations().contains(patient))
            patient.removeTemporarySession();
        else
            patient.createTemporarySession();
    }

    /**
     * Capture current snapshot if it is of hanging type.
     */
    private void captureCurrentHangup(boolean onlyNoUserDefined) {
        // While capturing is blocked, leaving a hanging or snapshot keeps its previous captured
        // state.
        if (blockCapturing)
            return;

        IHanging currentHanging = getActiveHanging();
        boolean isUserDefined = (currentHanging instanceof UserDefinedHangingProtocolRuntime);
        if (!onlyNoUserDefined || !isUserDefined) {
            AbstractSnapshotRuntime snapshot = getActiveSnapshot();
            if (snapshot instanceof HangingProtocolSnapshotRuntime)
                ((HangingProtocolSnapshotRuntime) snapshot).capture();

            // Mark the user defined snapshot as left while it was active:
            // its cached display sets are cleared after the next use.
            if (snapshot != null && isUserDefined) {
                ((HangingProtocolSnapshotRuntime) snapshot).setClearCachedDSAfterFirstUse(true);
                ((HangingProtocolSnapshotRuntime) snapshot).setHangingApplied(true);
            }
        }
    }

    public String getActiveStudyUID() {
        return myActiveImageEventHandler != null ? myActiveImageEventHandler.getStudyUIDLastActive() : null;
    }

    /**
     * Get hanging of current patient.
     * 
     * @return hanging case of current patient.
     */
    public IHanging getActiveHanging() {
        return getActiveHanging(getCurrentPatient());
    }

    /**
     * Get hanging case of the given patient.
     * 
     * @return hanging case of the given patient.
     */
    public IHanging getActiveHanging(IPatientRepresentation patient) {
        if (patient == null)
            return null;
        return patient.getActiveHanging();
    }

    /**
     * Sets the hanging case of the current patient.
     * 
     * @param hangingName
     *            the identifier of the hanging which was selected.
     */
    public void setActiveHanging(IPatientRepresentation patient, String hangingName) {
        IHanging hanging = (patient != null) ? patient.getHanging(hangingName) : null;
        setActiveHanging(patient, hanging, true, false);
    }

    /**
     * Set the hanging case to be used in the current patient.
     * 
     * @param patient
     *            the patient to set hanging for
     * @param hanging
     *            the hanging case which was already been obtained. Can be
     *            <code>null</code>
     * @param notify
     *            whether to notify listeners about hangup and layoutchange
     *            (sortSplitChange).
     * @param sortSplitChanged
     *            whether hangup is caused by a decomposition change.
     */
    public boolean setActiveHanging(IPatientRepresentation patient, IHanging hanging, boolean notify, boolean sortSplitChanged) {
        return setActiveHanging(patient, hanging, notify, sortSplitChanged, false);
    }

    /**
     * Set the hanging case to be used in the current patient.
     * 
     * @param patient
     *            the patient to set hanging for
     * @param hanging
     *            the hanging case which was already been obtained. Can be
     *            <code>null</code>
     * @param notify
     *            whether to notify listeners about hangup and layoutchange
     *            (sortSplitChange).
     * @param sortSplitChanged
     *            whether hangup is caused by a decomposition change.
     * @param isNewSession
     *            whether a newly added session should be shown after a new
     *            hangup.
     */
    public boolean setActiveHanging(IPatientRepresentation patient, IHanging hanging, boolean notify, boolean sortSplitChanged, boolean isNewSession) {

        // A hanging that belongs to another patient is rejected. A null hanging is accepted and
        // clears the patient's active hanging.
        if (hanging != null && !HangingUtil.belongsToPatient(patient, hanging))
            throw new IllegalArgumentException("Hanging must belong to given patient");

        IHanging previousHangingCase = null;

        if (patient != null)
            previousHangingCase = patient.getActiveHanging();

        // The check uses identity. Passing the already active hanging does nothing and returns
        // false.
        boolean isHangingProtocolChanged = (previousHangingCase != hanging);

        if (isHangingProtocolChanged && patient != null) {
            // When snapshot status capture is off, the argument is true, so a user-defined hanging
            // is not captured on this change. Other hangings are still captured.
            captureCurrentHangup(!this.captureSnapshotStatus);
            patient.setActiveHanging(hanging);
            if (patient == getCurrentPatient() && hanging != null) {
                AbstractSnapshotRuntime snapshot = getActiveSnapshot(hanging);

                // If the hanging has no selected snapshot, the first one is used. An empty
                // snapshot model leaves the snapshot null, so setActiveSnapshot selects by a null
                // name.
                if (snapshot == null)
                    snapshot = hanging.getSnapshotModel().size() > 0 ? hanging.getSnapshotModel().get(0) : null;

                setActiveSnapshot(hanging, snapshot != null ? snapshot.getName() : null, isNewSession);

                if (notify)
                    notifyNewHangingCaseSelected(patient, previousHangingCase, hanging, sortSplitChanged);
            } else if (hanging != null && hanging.getSnapshotModel().getSelectedIndex() < 0)
                hanging.getSnapshotModel().select(0);
        }

        return isHangingProtocolChanged;
    }

    /**
     * Get current snapshot of current patient and current hanging case.
     */
    public AbstractSnapshotRuntime getActiveSnapshot() {
        return getActiveSnapshot(getActiveHanging());
    }

    /**
     * Get current snapshot of current patient and given hanging case.
     */
    public AbstractSnapshotRuntime getActiveSnapshot(IHanging hanging) {
        if (hanging == null)
            return null;
        return hanging.getSnapshotModel().getSelectedSnapshot();
    }

    /**
     * Sets the current snapshot of the given hanging case of the current
     * patient.
     */
    public void setActiveSnapshot(IHanging hanging, String snapshotName, boolean isNewSession) {
        // The hanging must not be null here, because its snapshot model is dereferenced.
        setActiveSnapshot(hanging, hanging.getSnapshotModel().get(snapshotName), true, isNewSession);
    }

    /**
     * Sets the current snapshot of the given hanging case of the current
     * patient.
     * 
     * @param hanging
     *            the current hanging case.
     * @param snapshot
     *            the snapshot to set.
     * @param hangingChanged
     *            set, whether the hanging case has been changed
     */
    public void setActiveSnapshot(IHanging hanging, AbstractSnapshotRuntime snapshot, boolean hangingChanged, boolean isNewSessionOrSessionSnapshot) {
        // Capture happens only when the snapshot actually changes. The hangup still runs, but it
        // returns early if the snapshot matches currentSnapshot.
        if (getActiveSnapshot() != snapshot) {
            captureCurrentHangup(!this.captureSnapshotStatus);
        }
        hanging.getSnapshotModel().select(snapshot);
        hangup(hangingChanged, isNewSessionOrSessionSnapshot);
    }

    private List<IHangingSession> getActiveSession(IPatientRepresentation patient) {
        IHanging session = getActiveHanging(patient);
        // Only a hanging that is a session is marked. Otherwise the list is empty and nothing
        // changes.
        return session instanceof IHangingSession ? Collections.singletonList((IHangingSession) session) : Collections.emptyList();
    }

    public void setActiveSessionUnsaved() {
        setSessionsUnsaved(this::getActiveSession);
    }

    public void setAllSessionsUnsaved() {
        setSessionsUnsaved(IPatientRepresentation::getSessions);
    }

    private void setSessionsUnsaved(Function<IPatientRepresentation, Iterable<IHangingSession>> sessionProvider) {
        if (currentPatient != null) {
            boolean isUpdated = false;
            for (IHangingSession session : sessionProvider.apply(currentPatient)) {
                if (session.isSaved()) {
                    session.setSaved(false);
                    isUpdated = true;
                }
            }
            // The views are repainted only when at least one session actually changed from saved
            // to unsaved.
            if (isUpdated)
                EventUtil.invoke(HangingController.getInstance()::repaintViews);
        }
    }

    public void setBlockCapturing(boolean blockCapturing) {
        this.blockCapturing = blockCapturing;
    }

    public void clearCurrentSnapshot() {
        this.currentSnapshot = null;
    }

    /*
     * Implementation
     */

    private void hangup(boolean hangingChanged, boolean isNewSessionOrSessionSnapshot) {
        AbstractSnapshotRuntime snapshot = getActiveSnapshot();
        // Hangup is skipped when the selected snapshot is already the one hung up. Callers that
        // need a repeat hangup, such as reHangup and patient switches, clear currentSnapshot
        // first.
        if (snapshot == this.currentSnapshot) {
            return;
        }
        this.currentSnapshot = snapshot;
        if (!Product.isHeadless()) {
            // configured actions are triggered in a background thread once the hangup is complete
            HangupAction hangupAction = new HangupAction(hangingChanged);
            // The background thread is started only when an action is configured, and the hanging
            // action counts only if the hanging changed. It is a daemon, so a pending wait never
            // keeps the JVM alive.
            if ((hangingChanged && hangupAction.getHangingAction() != null) || hangupAction.getSnapshotAction() != null) {
                HangingCaseDisplay.prepareWaitForHP();
                Thread t = new Thread(hangupAction);
                t.setDaemon(true);
                t.start();
            }

            Runnable r;
            // Without a snapshot, the displays are only cleared and nothing is hung up.
            if (this.currentSnapshot != null) {
                r = new Runnable() {
                    public void run() {
                        JVision2.getMainFrame().clearAllDisplays();
                        // Make sure the displays are cleared before the hangup
                        // by forcing a synchronous repaint.
                        JComponent pane = JVision2.getMainFrame().getJVisionContentPane();
                        // The repaint is synchronous, so the cleared displays are painted before
                        // the new hangup starts drawing.
                        pane.paintImmediately(0, 0, pane.getWidth(), pane.getHeight());
                        JVision2.getMainFrame().hangup(getActiveHanging(), (currentSnapshot != null ? currentSnapshot.getName() : null),
                            isNewSessionOrSessionSnapshot);
                    }
                };
            } else {
                r = new Runnable() {
                    public void run() {
                        JVision2.getMainFrame().clearAllDisplays();
                    }
                };
            }
            executeInEventThread(r);
        }
    }

    private class HangupAction implements Runnable {
        private boolean hangingChanged;

        public HangupAction(boolean hangingChanged) {
            this.hangingChanged = hangingChanged;
        }

        public String getHangingAction() {
            IHanging hanging = getActiveHanging();
            if (hanging instanceof IHangingProtocolDefinition) {
                String actionID = ((IHangingProtocolDefinition) hanging).getActionID();
                if (actionID != null && actionID.length() > 0) {
                    return actionID;
                }
            }
            return null;
        }

        public String getSnapshotAction() {
            String actionID = currentSnapshot != null ? currentSnapshot.getActionID() : null;
            if (actionID != null && actionID.length() > 0) {
                return actionID;
            }
            return null;
        }

        public void run() {
            log.debug("Waiting for hangup complete before triggering configured actions");
            // This waits at most 10 s for the hanging protocol and then at most 5 s for images. In
            // the worst case an action fires about 15 s after the hangup, possibly before display
            // has finished.
            HangingCaseDisplay.waitForHP(10000L);
            WaitForImagesUtil.awaitImages(5000L);
            if (hangingChanged) {
                String actionID = getHangingAction();
                if (actionID != null) {
                    try {
                        log.info("Triggering configured HP action: " + actionID);
                        PActionRegistry.getAction(actionID).performSynchronouslyOnAWT(null);
                    } catch (ActionNotFoundException e) {
                        log.warn("Configured action " + actionID + " for hanging was not found in action registry");
                    }
                }
            }
            String actionID = getSnapshotAction();
            if (actionID != null) {
                try {
                    log.info("Triggering configured snapshot action: " + actionID);
                    PActionRegistry.getAction(actionID).performSynchronouslyOnAWT(null);
                } catch (ActionNotFoundException e) {
                    log.warn("Configured action " + actionID + " for snapshot was not found in action registry");
                }
            }
        }
    }

    /*
     * Listeners
     */

    /**
     * Add a DataSelectionListener to the DataSelectionManager. Added listeners
     * will be notified about certain changes within the selection.
     * 
     * @param lsnr
     *            the DataSelectionListener which should be added
     */
    public final void addListener(IDataSelectionListener lsnr) {
        // Adding a listener twice has no effect, so each listener is notified once per event.
        if (!this.listeners.contains(lsnr)) {
            this.listeners.add(lsnr);
        }
    }

    /**
     * Remove a DataSelectionListener from the DataSelectionManager. A removed
     * listener won't be notified about any further changes.
     * 
     * @param lsnr
     *            the DataSelectionListener which should be removed
     */
    public void removeListener(IDataSelectionListener lsnr) {
        this.listeners.remove(lsnr);
    }

    /**
     * Add a SelectionListener to the DataSelectionManager. Added listeners will
     * be notified about changes of the last modified display set.
     * 
     * @param lsnr
     *            the SelectionListener which should be added
     */
    public void addSelectionListener(ISelectionListener lsnr) {
        if (!selectionListeners.contains(lsnr)) {
            selectionListeners.add(lsnr);
        }
    }

    /**
     * Remove a SelectionListener from the DataSelectionManager. A removed
     * listener won't be notified about any further changes.
     * 
     * @param lsnr
     *            the SelectionListener which should be removed
     */
    public void removeSelectionListener(final ISelectionListener lsnr) {
        selectionListeners.remove(lsnr);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    private void notifyNewPatientSelected(final IPatientRepresentation prevPatient, final IPatientRepresentation newPatient) {
        Runnable r = new Runnable() {
            public void run() {
                // A patient that is null or not in the list yields position -1, so listeners
                // receive a null next patient. The patient after the last one comes from
                // getPatientOnPosition with an index past the end.
                final int index = dm.getPatientPosition(newPatient);
                IPatientRepresentation nextPatient = null;
                if (index != -1)
                    nextPatient = dm.getPatientOnPosition(index + 1);
                for (IDataSelectionListener pml : listeners) {
                    pml.newPatientSelected(DataSelectionManager.this, prevPatient, newPatient, nextPatient);
                }
            }
        };
        executeInEventThread(r);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    private void notifyNewHangingCaseSelected(final IPatientRepresentation pr, final IHanging prevHC, final IHanging currentHC, final boolean sortSplitChanged) {
        Runnable r = new Runnable() {
            public void run() {
                boolean sortSplitChangedInner = sortSplitChanged;
                // Compare mode and any transition to or from a Session are reported as a layout
                // change even when the caller did not say so.
                if (!sortSplitChangedInner)
                    sortSplitChangedInner = (isMultiPatientCompareActive || prevHC instanceof Session || currentHC instanceof Session);
                for (Iterator<IDataSelectionListener> it = listeners.iterator(); it.hasNext();) {
                    IDataSelectionListener pml = it.next();
                    pml.newHangingCaseSelected(pr, prevHC, currentHC, sortSplitChangedInner);
                }
            }
        };
        executeInEventThread(r);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    private void notifyNewActiveStudySelected(final IStudyData sd) {
        Runnable r = new Runnable() {
            public void run() {
                for (Iterator<IDataSelectionListener> it = listeners.iterator(); it.hasNext();) {
                    IDataSelectionListener pml = it.next();
                    pml.newActiveStudySelected(sd);
                }
            }
        };
        executeInEventThread(r);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    private void notifyPatientClicked(final IPatientData patientData, final int modifierMask) {
        Runnable r = new Runnable() {
            public void run() {
                for (Iterator<IDataSelectionListener> it = listeners.iterator(); it.hasNext();) {
                    IDataSelectionListener pml = it.next();
                    pml.patientClicked(patientData, modifierMask);
                }
            }
        };
        executeInEventThread(r);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    public void notifyPriorsChanged() {
        Runnable r = new Runnable() {
            public void run() {
                for (Iterator<IDataSelectionListener> it = listeners.iterator(); it.hasNext();) {
                    IDataSelectionListener pml = it.next();
                    pml.priorsChanged();
                }
            }

        };
        executeInEventThread(r);
    }

    /**
     * Fire ChangeEvent to notify listeners.
     */
    public void notifyLastModifiedChanged(final int lastDisplaySetID, final VisDisplayData selection) {
        if (currentPatient != null) {
            // deactivate the previously active display set
            ISplitAndSortRuntime sas = currentPatient.getDecompositionRuntime();
            IDisplaySet old = sas.getDisplaySetByID(lastDisplaySetID);
            if (old != null) {
                old.setIsActive(false, false);
            }
        }

        if (selection != null && selection.getDisplaySet() != null) {
            // mark new one as active
            selection.getDisplaySet().setIsActive(true, false);
        }

        Runnable r = new Runnable() {
            public void run() {
                for (Iterator<ISelectionListener> it = selectionListeners.iterator(); it.hasNext();) {
                    ISelectionListener pml = it.next();
                    pml.lastModifiedChanged(lastDisplaySetID, selection);
                }

            }
        };
        executeInEventThread(r);
    }

    /** Notify listener */
    public void notifyLoadingPriorsInProgress(final boolean isInProgress) {
        Runnable r = new Runnable() {
            public void run() {
                for (IDataSelectionListener dsl : listeners) {
                    dsl.notifyPriorStudyLoadingInProgress(isInProgress);
                }
            }
        };

        // This is the only notification that uses EventUtil.invoke rather than invokeSynchronous.
        // Its exceptions are likewise only logged.
        try {
            EventUtil.invoke(r);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Listener failures are logged, not propagated, so a failing listener cannot abort a patient
     * or hanging switch.
     */
    private void executeInEventThread(final Runnable r) {
        try {
            EventUtil.invokeSynchronous(r);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public void reHangup() {
        IHanging currentHanging = getActiveHanging();
        AbstractSnapshotRuntime activeSnapshot = getActiveSnapshot(currentHanging);
        // Only hanging protocol snapshots carry the applied flag. Other snapshot types are just
        // rehung.
        if (activeSnapshot instanceof HangingProtocolSnapshotRuntime) {
            ((HangingProtocolSnapshotRuntime)activeSnapshot).setHangingApplied(false);
        }

        clearCurrentSnapshot();
        // Because currentSnapshot was cleared and the hanging-applied flag reset, hangup repeats
        // with the same snapshot. hangingChanged is false, so no configured hanging action is
        // fired.
        setActiveSnapshot(currentHanging, activeSnapshot, false, false);

    }

    /*
     * Inner classes
     */

    /**
     * Resets the selection state when patients or hanging states are removed.
     */
    private class MapCleaningDataManagerListener extends DataManagerListenerAdapter {

        /**
         * Deselects a removed current patient and forgets the last active study.
         */
        public void patientRemoved(IPatientRepresentation removedPatient, boolean receivedFromOutside) {
            IPatientRepresentation current = getCurrentPatient();
            // Deselecting goes through setCurrentPatient, so listeners are notified as on any
            // other switch.
            if (removedPatient.equals(current)) {
                setCurrentPatient(null);
            }

            myActiveImageEventHandler.setStudyUIDLastActive(null);
        }

        /**
         * Forgets the last active study on hanging state removals.
         */
        public void hangingStateRemoved(IHanging removedHangingState) {
            myActiveImageEventHandler.setStudyUIDLastActive(null);
        }
    }

    /**
     * Receives T-Events about changes of the active view and notifies listeners
     * about a newly active study.
     */
    private class MyActiveImageEventHandler implements TEventHandler {

        /** Used for holding last active study */
        private String studyUIDLastActive;

        /**
         * {@inheritDoc}
         */
        public void handleTEvent(TEvent e, Object o, int toFlags) {
            switch (e.id) {
            // only listen to changes of the ActiveView content
            case TEvent.EVENTID_ACTIVE_IMAGE:
                boolean resendOverride = (e.interactionModifier == STUDY_RESEND_OVERRIDE);

                try {
                    // Any failure in this block, including a cast or a null parent, is logged and
                    // the event is dropped without rethrowing into the dispatcher.
                    View v = (View) o;
                    if (v.getVis() == null)
                        break;

                    IStudyData sd = v.getVis().getStudyData();
                    // Skip the event if the study is not contained in the
                    // studies of its patient. This ensures that changes of
                    // hanging cases can't cause confusion because of the
                    // transient object state in StudyData when new study
                    // containers are added.
                    if (!sd.getParent().getStudies().contains(sd)) {
                        break;
                    }
                    String uid = sd.getKey();

                    // The notification fires only when the study differs from the last active one,
                    // unless the event carries STUDY_RESEND_OVERRIDE. Clearing studyUIDLastActive
                    // therefore forces the next active view event to notify.
                    if (studyUIDLastActive == null || !studyUIDLastActive.equals(uid) || resendOverride) {
                        studyUIDLastActive = uid;

                        log.info("Trigger SetActiveStudyEvent for " + uid);
                        notifyNewActiveStudySelected(sd);
                    }
                } catch (Exception ex) {
                    log.error("SetActiveStudyEvent failed", ex);
                }
                break;
            }
        }

        /**
         * Get the study UID of the last study displayed in an active view
         * 
         * @return study UID
         */
        public String getStudyUIDLastActive() {
            return this.studyUIDLastActive;
        }

        /**
         * Set the study UID of the last study displayed in an active view
         * 
         * @param studyUID
         *            last displayed study UID
         */
        public void setStudyUIDLastActive(String studyUID) {
            this.studyUIDLastActive = studyUID;
        }

    }

    /**
     * Listener to automatically advance LoadPriority to current or neighboring
     * patients.
     */
    public static class LoadPriorityUpdaterListener extends DataSelectionListenerAdapter {

        /**
         * On change of the current patient, set the LoadPriority on previous,
         * new or next patients in sequence.
         */
        public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient, IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
            // Priority is not cleared when the previous patient is also the next one, since it
            // gets priority 6 below. It is also kept during multi-patient compare, where several
            // patients are shown together.
            if (prevPatient != null && prevPatient != nextPatient && !DataSelectionManager.getInstance().isMultiPatientCompareActive()) {
                // clear LoadPriority at previous patient (unless that's next again)
                prevPatient.setLoadPriority(null);
            }
            if (newPatient != null) {
                // set LoadPriority on current Patient
                newPatient.setLoadPriority(Byte.valueOf(IFetcher.prioCurrentPatient));
            }
            if (nextPatient != null) {
                // set LoadPriority on next patient
                nextPatient.setLoadPriority(Byte.valueOf(IFetcher.prioNextPatient));
            }
        }

    }

    public boolean isPatientCompareOrPatientMergeActive() {
        if (isMultiPatientCompareActive)
            return true;

        if (currentPatient == null)
            return false;

        // Any merge status other than NotMerged counts, so anonymous mode is switched off on
        // patient switch for merged patients too.
        return PatientMergeUtilities.getPatientMergeStatus(currentPatient.getPatientData().getQueryObject().getAttributes()) != PatientMergeUtilities.PatientMergeStatus.NotMerged;
    }

    public boolean isMultiPatientCompareActive() {
        return isMultiPatientCompareActive;
    }

    public void setMultiPatientCompareActive(boolean isMultiPatientCompareActive) {
        this.isMultiPatientCompareActive = isMultiPatientCompareActive;
        MultiPatientHangingProtocolRuntime multiPatientHangingProtocol = getMultiPatientHangingProtocolRuntime();

        if (isMultiPatientCompareActive) {
            // switch off the anonymous mode
            Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(false);

            if (currentPatient != null) {
                // Snapshot 0 of the compare definition is captured before the hanging is attached,
                // so it starts from the present display state.
                multiPatientHangingProtocol.getHangingDefinition().getSnapshot(0).capture();
                currentPatient.addHanging(multiPatientHangingProtocol);
                multiPatientHangingProtocol.addPatient(currentPatient);
                // The sortSplitChanged flag is passed as true so listeners rebuild the layout for
                // the combined hanging.
                setActiveHanging(currentPatient, multiPatientHangingProtocol, true, true);
            }
        } else {
            IHanging activeHanging = getActiveHanging();
            for (IPatientRepresentation patientRepresentation : dm.getPatientRepresentations()) {
                patientRepresentation.removeHanging(multiPatientHangingProtocol.getIdentifier());
                multiPatientHangingProtocol.removePatient(patientRepresentation);
                // Other patients left without an active hanging fall back to their first one. The
                // current patient is handled below through its default hanging.
                if (patientRepresentation != currentPatient && patientRepresentation.getActiveHanging() == null && patientRepresentation.countHangings() > 0) {
                    patientRepresentation.setActiveHanging(patientRepresentation.getHanging(0));
                }
            }
            if (activeHanging == multiPatientHangingProtocol) {
                setActiveHanging(currentPatient, currentPatient.getDefaultHanging(), true, true);
            }
            // The runtime is discarded after deactivation. The lazy getter builds a fresh one the
            // next time compare is toggled.
            DataManager.getInstance().removeListener(multiPatientHangingProtocolRuntime);
            multiPatientHangingProtocolRuntime = null;
        }

        PActionRegistry.getAction("SHOW_TEXT_AREA").fireEnabledChanged();
    }

} // class DataSelectionManager
