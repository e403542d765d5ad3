/*
 * Keeps a study table in step with the studies shown for the currently selected patient, and
 * mirrors the opening, closing, activating and removing of studies into an optional display-set
 * panel. The constructor registers listeners with the data manager, the data selection manager and
 * the event engine, so events can arrive before a table is set. A patient or hanging change
 * rebuilds the rows, display sets added for the current patient add rows, and removed study groups
 * drop rows. Opening or closing a study updates the model and the panel's sequence pane, and can
 * send an event on a shared path; listeners on that path apply it to their own tables. The
 * listenToRemoving flag keeps the listeners from touching rows while removeStudy does its own
 * removal.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronizationFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntimeProvider;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.vis.VisData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StudyTableController {

    private final static ALogger log = ALogger.getLogger(StudyTableController.class);

    /**
     * Event ids below are looked up from this engine during static initialisation, which runs in
     * textual order, so this field must stay declared before them.
     */
    private final static IEventEngine engine = EventEngineFactory.getInstance();

    /**
     * Serves both as the registration path of the visibility listener and as the destination of
     * opened/closed events, so every controller registered here receives the others' events.
     */
    public static final String STUDY_TABLE_EVENT_PATH = "StudyTableController.EventPath"; //$NON-NLS-1$

    private static final String STUDY_OPENED_EVENT = "STUDY_OPENED"; //$NON-NLS-1$

    private static final String STUDY_CLOSED_EVENT = "STUDY_CLOSED"; //$NON-NLS-1$

    /**
     * The ids are resolved once from the event names; handleEvent compares incoming events against
     * them.
     */
    public final static int STUDY_OPENED_EVENT_ID = engine.getEventID(STUDY_OPENED_EVENT);

    public final static int STUDY_CLOSED_EVENT_ID = engine.getEventID(STUDY_CLOSED_EVENT);

    private StudyTable table;

    private DisplaySetPanel dispPanel;

    private StudyTableDisplaySetListener displaySetListener;

    private DataSelectionListener dataSelectionListener;

    /**
     * False only while removeStudy(StudyTableData) is running, and reset in its finally block;
     * studyGroupRemoved and updateStudies read it from listener callbacks.
     */
    private volatile boolean listenToRemoving = true;

    /**
     * Listener objects are created and registered here, before setTable, so handlers guard against
     * a missing table where they check table for null.
     */
    public StudyTableController(StudyTablePanel studyPanel) {
        super();
        dataSelectionListener = new DataSelectionListener(studyPanel);
        displaySetListener = new StudyTableDisplaySetListener(studyPanel);
        DataManager.getInstance().addDisplaySetListener(displaySetListener);
        DataSelectionManager.getInstance().addListener(dataSelectionListener);

        IEventListenerProvider<IEventListener> studyVisibilityListener = EventEngineFactory.getInstance().createListenerProvider(
            new StudyVisibilityListener());
        // The provider wraps StudyVisibilityListener so that opened/closed events sent to
        // STUDY_TABLE_EVENT_PATH reach this controller.
        engine.register(studyVisibilityListener, STUDY_TABLE_EVENT_PATH);

    }

    /**
     * Clears the old model before swapping, then fills the new table from the current patient;
     * passing null only clears the old one.
     */
    public void setTable(StudyTable table) {
        if (this.table != null) {
            uninitTable();
        }
        this.table = table;
        if (this.table != null) {
            initTable();
        }
    }

    public StudyTable getStudyTable() {
        return table;
    }

    public DisplaySetPanel getDisplaySetPanel() {
        return dispPanel;
    }

    public void setDisplaySetPanel(DisplaySetPanel dispPanel) {
        this.dispPanel = dispPanel;
    }

    /**
     * Returns false when no row has that identifier, which also covers the case where no table is
     * set.
     */
    public boolean isStudyOpenByGroupIdentifier(String groupIdentifier) {
        StudyTableData study = findStudyTableDataByGroupIdentifier(groupIdentifier);
        return study != null ? isStudyOpen(study) : false;
    }

    boolean isStudyOpen(StudyTableData study) {
        return study.isOpen();
    }

    void setStudyOpen(StudyTableData study, boolean open) {
        setStudyOpen(study, open, true);
    }

    /**
     * In close-by-default mode, opening first silently closes every other open row (no jump, no
     * event), then opens the target with a jump but no highlight, and notify only controls the
     * event. Otherwise a single call jumps and highlights according to notify; for example, with
     * open=true and notify=true this becomes setStudyOpenImpl(study, true, true, true, true). The
     * jump flag only matters when opening.
     */
    void setStudyOpen(StudyTableData study, boolean open, boolean notify) {
        if (DisplaySetLabelGroup.CLOSE_STUDY_BY_DEFAULT && open) {
            // first close all other studies
            for (StudyTableData studyO : table.getModel().getStudies()) {
                if ((studyO != study) && studyO.isOpen()) {
                    // Passing notify=false means that no closed events are sent for these rows;
                    // only the opened event of the target can go out.
                    setStudyOpenImpl(studyO, false, false, false, false);
                }
            }
            setStudyOpenImpl(study, open, true, false, notify);
        }
        else {
            setStudyOpenImpl(study, open, true, notify, notify);
        }
    }

    boolean isStudyCollapsed(StudyTableData study) {
        return study.isCollapsed();
    }

    /**
     * In close-by-default mode, jumping means opening the study, which closes the others, so the
     * highlight argument is not used there.
     */
    void jumpToStudy(StudyTableData study, boolean highlight) {
        if (DisplaySetLabelGroup.CLOSE_STUDY_BY_DEFAULT) {
            setStudyOpen(study, true);
        }
        else {
            jumpToStudyImpl(study, highlight);
        }
    }

    private void jumpToStudyImpl(StudyTableData study, boolean highlight) {
        if (dispPanel != null) {
            dispPanel.getSeqPane().jumpToStudy(study.getStudy(), highlight);
        }
    }

    /**
     * If the study's count equals the sum over all the patient's groups, for example 3 of 3, the
     * whole patient removal is handed to DataManager, and its boolean result decides whether the
     * row is dropped. Otherwise the user is asked through UnsavedDataManager about unsaved data
     * for the patient; a false result aborts with nothing changed, and if not the display sets of
     * the study are removed as a manual removal. Errors are logged, not rethrown.
     */
    void removeStudy(StudyTableData study) {
        try {
            if (table != null) {
                // Cleared before calling into DataManager so that the removal callbacks it
                // triggers do not also edit the table; the row is removed explicitly further down.
                listenToRemoving = false;
                boolean removePatient = true;
                String patientKey = study.getStudy().getPatient().getKey();
                IPatientRepresentation patient = DataManager.getInstance().getPatientRepresentation(patientKey);

                // Adds up getStudyCount over every study group of the patient.
                int totalStudyCount = patient.getStudyGroups().stream().mapToInt(IStudyGroup::getStudyCount).sum();
                if (totalStudyCount == study.getStudy().getStudyCount()) {
                    removePatient = DataManager.getInstance().triggerPatientRemoval(patientKey, true, false);
                } else {
                    boolean result = new UnsavedDataManager().manageSave(JVision2.getMainFrame(), Collections
                            .singleton(patient), study.getStudy().getStudies());
                    if (!result) {
                        return;
                    }

                    Collection<IDisplaySet> dsets = getDisplaySetsForStudy(study.getStudy());
                    if (dsets != null && !dsets.isEmpty()) {
                        DataManager.getInstance().removeDisplaySet(dsets.toArray(new IDisplaySet[dsets.size()]),
                            SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
                    }
                }
                if (removePatient) {
                    // Only reached when removal was not refused; the early return in the
                    // unsaved-data branch skips it.
                    table.getModel().removeStudy(study);
                }
            }
        }
        catch (Exception e) {
            log.error("Removing study failed!", e);
        }
        finally {
            // Runs on normal exit, on the early return and after a logged exception, so listeners
            // resume reacting to removals.
            listenToRemoving = true;
        }
    }

    private void uninitTable() {
        table.getModel().removeAllStudies();
    }

    private void initTable() {
        final StudyTableModel model = table.getModel();
        // Cleared first so a table reused through setTable does not keep rows of an earlier
        // patient.
        model.removeAllStudies();
        addAllStudies(DataSelectionManager.getInstance().getCurrentPatient());
    }

    private StudyTableData findStudyTableDataByGroupIdentifier(String groupIdentifier) {
        if (table != null) {
            return table.getModel().findStudyTableDataByGroupIdentifier(groupIdentifier);
        }
        return null;
    }

    /**
     * Collects the patient's display sets whose study UID belongs to the group. Returns an empty
     * list when the patient is not known, and on an exception returns whatever was gathered before
     * it.
     */
    private Collection<IDisplaySet> getDisplaySetsForStudy(IStudyDataGroup studyDataGroup) {
        final Collection<IDisplaySet> displaySets = new ArrayList<IDisplaySet>();
        try {
            IPatientRepresentation pat = DataManager.getInstance().getPatientRepresentation(
                studyDataGroup.getPatient().getKey());
            if (pat == null) {
                return Collections.emptyList();
            }
            IDisplaySet[] all = pat.getDecompositionRuntime().getDisplaySets();
            for (IDisplaySet displaySet : all) {
                if (studyDataGroup.containsStudyWithStudyInstanceUID(displaySet.getStudyUID())) {
                    displaySets.add(displaySet);
                }
            }
        }
        catch (Exception e) {
            log.error("Extracting display-sets for study failed!", e);
        }
        return displaySets;
    }

    /**
     * A LinkedHashSet drops groups shared by several display sets while keeping the order of first
     * appearance. A null hanging or a null display-set array yields an empty collection, and a
     * display set whose group lookup throws is logged and skipped.
     */
    public static Collection<IStudyDataGroup> findDisplayedStudyGroups(ISplitAndSortRuntimeProvider hanging) {
        if (hanging == null) {
            return Collections.emptyList();
        }
        final Set<IStudyDataGroup> studies = new LinkedHashSet<IStudyDataGroup>();
        IDisplaySet[] displaySets = hanging.getSplitAndSortRuntime().getDisplaySets();
        if (displaySets != null) {
            for (IDisplaySet displaySet : displaySets) {
                try {
                    IStudyDataGroup studyDataGroup = displaySet.getStudyGroup();
                    if (studyDataGroup != null) {
                        studies.add(studyDataGroup);
                    }
                }
                catch (Exception e) {
                    log.warn(null, e);
                }
            }
        }
        return studies;
    }

    /**
     * The model is always updated, but the pane calls and the events happen only when a panel is
     * set, so without a panel nothing is sent even if notify is true.
     */
    private void setStudyOpenImpl(StudyTableData study, boolean open, boolean jumpToStudy, boolean highlightStudy,
            boolean notify) {
        table.getModel().setStudyOpen(study, open);
        if (dispPanel != null) {
            if (open) {
                dispPanel.getSeqPane().openStudy(study.getStudy());
                if (jumpToStudy) {
                    jumpToStudyImpl(study, highlightStudy);
                }
                if (notify) {
                    fireStudyOpened(study);
                }
            }
            else {
                dispPanel.getSeqPane().closeStudy(study.getStudy());
                if (notify) {
                    fireStudyClosed(study);
                }
            }
        }
    }

    private void removeStudy(IStudyDataGroup study) {
        try {
            if (table != null) {
                StudyTableModel model = table.getModel();
                StudyTableData item = model.findStudyTableDataForStudy(study);
                model.removeStudy(item);
            }
        }
        catch (Exception e) {
            log.error("Removing study from study-list failed!", e);
        }
    }

    /**
     * Groups that already have a row are skipped, so repeated rebuilds for the same patient add no
     * duplicates. A new row's open state comes from the sequence pane, or true when there is no
     * panel. All new rows go to the model in one addStudies call.
     */
    private void addStudies(Collection<IStudyDataGroup> studies) {
        try {
            if (table != null) {
                StudyTableModel model = table.getModel();
                List<StudyTableData> newStudies = new ArrayList<StudyTableData>(studies.size());
                for (IStudyDataGroup studyDataGroup : studies) {
                    if (!model.hasStudyGroup(studyDataGroup)) {
                        boolean open = true;
                        if (dispPanel != null) {
                            open = dispPanel.getSeqPane().isStudyOpen(studyDataGroup);
                        }
                        newStudies.add(new StudyTableData(studyDataGroup, open));
                    }
                }
                model.addStudies(newStudies);
            }
        }
        catch (Exception e) {
            log.error("Adding study to study-list failed!", e);
        }
    }

    /**
     * Prefers the patient's active hanging and falls back to the patient itself; a null patient
     * gives null, which findDisplayedStudyGroups treats as no studies.
     */
    private static ISplitAndSortRuntimeProvider getSplitAndSortRuntimeProvider(IPatientRepresentation patient) {
        ISplitAndSortRuntimeProvider provider;
        if (patient == null) {
            provider = null;
        }
        else {
            provider = patient.getActiveHanging();
            if (provider == null) {
                provider = patient;
            }
        }
        return provider;
    }

    private void addAllStudies(IPatientRepresentation patient) {
        addAllStudies(getSplitAndSortRuntimeProvider(patient));
    }

    private void addAllStudies(ISplitAndSortRuntimeProvider hanging) {
        try {
            if (table != null) {
                Collection<IStudyDataGroup> studies = findDisplayedStudyGroups(hanging);
                // An empty result leaves the model untouched instead of calling addStudies with
                // nothing.
                if (!studies.isEmpty()) {
                    addStudies(studies);
                }
            }
        }
        catch (Exception e) {
            log.error("Adding study to study-list failed!", e);
        }
    }

    /**
     * Rows are removed one at a time through the model; any exception, including one from a null
     * table, is caught and logged.
     */
    private void removeAllStudies() {
        try {
            Iterable<StudyTableData> studies = table.getModel().getStudies();
            for (StudyTableData study : studies) {
                table.getModel().removeStudy(study);
            }
        }
        catch (Exception e) {
            log.error("Removing studies from study-list failed!", e);
        }
    }

    /**
     * Does nothing when the study's row is already active. Otherwise every row is cleared, the
     * matching row (if any) is marked active, and the table is repainted, so a study without a row
     * leaves no row active.
     */
    private void setActiveStudy(final IStudyData study) {
        try {
            if (table == null) {
                return;
            }
            StudyTableModel model = table.getModel();
            StudyTableData item = model.findStudyTableDataForStudy(study);
            if ((item == null) || !item.isActive()) {
                // set all studies inactive
                for (StudyTableData s : model.getStudies()) {
                    s.setActive(false);
                }
                if (item != null) {
                    // set given study active
                    item.setActive(true);
                }
                table.repaint();
            }
        }
        catch (Exception e) {
            log.error("Updating active study in study-list failed!", e);
        }
    }

    private void fireStudyOpened(StudyTableData study) {
        // This controller is the event source, which lets its own StudyVisibilityListener
        // recognise and skip the event.
        IEvent event = engine.createEvent(STUDY_OPENED_EVENT_ID, null, this, null, ActionInfo.SINGLE);
        // The private payload constructor fixes jumpToStudy to true.
        event.setPayload(new StudyVisibilityEventPayload(study.getStudy().getIdentifier(), dispPanel));
        event.setDestination(null, STUDY_TABLE_EVENT_PATH);
        engine.sendEvent(event);
    }

    private void fireStudyClosed(StudyTableData study) {
        IEvent event = engine.createEvent(STUDY_CLOSED_EVENT_ID, null, this, null, ActionInfo.SINGLE);
        event.setPayload(new StudyVisibilityEventPayload(study.getStudy().getIdentifier(), dispPanel));
        event.setDestination(null, STUDY_TABLE_EVENT_PATH);
        engine.sendEvent(event);
    }

    /**
     * Carries the group identifier and the sending panel; receivers in close-by-default mode
     * compare the panel with their own.
     */
    public static class StudyVisibilityEventPayload {

        private final String studyGroupIdentifier;

        private final boolean jumpToStudy;

        private final DisplaySetPanel panel;

        public StudyVisibilityEventPayload(String studyGroupIdentifier, boolean jumpToStudy, DisplaySetPanel panel) {
            super();
            this.studyGroupIdentifier = studyGroupIdentifier;
            this.jumpToStudy = jumpToStudy;
            this.panel = panel;
        }

        private StudyVisibilityEventPayload(String groupIdentifier, DisplaySetPanel panel) {
            this(groupIdentifier, true, panel);
        }

        public String getStudyGroupIdentifier() {
            return studyGroupIdentifier;
        }

        @SuppressWarnings("unused")
        private boolean shouldJumpToStudy() {
            return jumpToStudy;
        }

        public DisplaySetPanel getPanel() {
            return panel;
        }

    }

    /**
     * Acts only on opened/closed events sent by another controller. In close-by-default mode it
     * also requires the payload panel to equal this controller's panel and returns false for a
     * foreign panel; every other case returns true, including a logged failure such as an
     * unexpected payload type.
     */
    private class StudyVisibilityListener implements IEventListener {

        private IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();

        public boolean handleEvent(final IEvent event) {
            Object source = event.getSource();
            if (source != StudyTableController.this
                && (event.getEventID() == STUDY_OPENED_EVENT_ID || event.getEventID() == STUDY_CLOSED_EVENT_ID)) {
                final boolean shouldOpen = event.getEventID() == STUDY_OPENED_EVENT_ID;
                try {
                    StudyVisibilityEventPayload payload = (StudyVisibilityEventPayload) event.getPayload();
                    String studyGroupIdentifier = payload.getStudyGroupIdentifier();
                    if (!DisplaySetLabelGroup.CLOSE_STUDY_BY_DEFAULT
                        || CompareUtils.equals(dispPanel, payload.getPanel())) {
                        // This may be null if the study is not in the table. The event is then
                        // ignored.
                        final StudyTableData study = findStudyTableDataByGroupIdentifier(studyGroupIdentifier);
                        if (study != null) {
                            // The change is run through EventUtil.invoke instead of directly on
                            // the event thread.
                            EventUtil.invoke(new Runnable() {

                                @Override
                                public void run() {
                                    // notify=false keeps the received change from being sent back
                                    // out on the path, which would otherwise bounce between
                                    // controllers.
                                    StudyTableController.this.setStudyOpen(study, shouldOpen, false);
                                }
                            });
                        }
                    }
                    else {
                        // event belongs to another panel, do not react on it
                        return false;
                    }
                }
                catch (Exception e) {
                    log.error("Opening/Closing study failed!", e);
                }
            }
            return true;
        }

        @Override
        public IListenerSynchronization getSync() {
            return sync;
        }
    }

    private class DataSelectionListener extends DataSelectionListenerAdapter {

        private StudyTablePanel studyPanel;

        public DataSelectionListener(StudyTablePanel panel) {
            super();
            studyPanel = panel;
        }

        @Override
        public void newActiveStudySelected(IStudyData sd) {
            setActiveStudy(sd);
        }

        @Override
        public void newHangingCaseSelected(IPatientRepresentation pr, IHanging previousHanging, IHanging newHanging,
            boolean splitSortChanged) {
            // Rebuilds only when split/sort changed or a Session is the previous or the new
            // hanging; other hanging changes keep the rows.
            if (splitSortChanged || previousHanging instanceof Session || newHanging instanceof Session) {
                updateStudies(newHanging);
            }
            if (DisplaySetLabelGroup.CLOSE_STUDY_BY_DEFAULT) {
                IStudyDataGroup previousStudy = null, newStudy = null;
                if (previousHanging != null && previousHanging.getStudyContainer() != null) {
                    previousStudy = previousHanging.getStudyContainer().getBaseStudy();
                }
                if (newHanging != null && newHanging.getStudyContainer() != null) {
                    newStudy = newHanging.getStudyContainer().getBaseStudy();
                }
                // Opens the new hanging's base study only when it differs from the previous one
                // and is not null; setStudyOpen then closes the others and sends an opened event.
                if (!CompareUtils.equals(previousStudy, newStudy) && newStudy != null) {
                    StudyTableData study = findStudyTableDataByGroupIdentifier(newStudy.getIdentifier());
                    if (study != null) {
                        setStudyOpen(study, true);
                    }
                }
            }
        }

        @Override
        public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient,
            IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
            // A null new patient gives a null provider, so updateStudies takes its clearing
            // branch.
            updateStudies(getSplitAndSortRuntimeProvider(newPatient));
        }

        /**
         * With a provider, the rows are rebuilt, the study of the last modified VisData is marked
         * active, and the panel scrolls to the top unless ScrollOnFocusChange is enabled. With
         * null, rows are cleared only when removeStudy is not in progress.
         */
        private void updateStudies(ISplitAndSortRuntimeProvider newHanging) {
            if (newHanging != null) {
                removeAllStudies();
                addAllStudies(newHanging);
                VisData lastModified = VisData.getLastModified();
                if (lastModified != null) {
                    setActiveStudy(lastModified.getStudyData());
                }
                if (!Config.impaxee.jvision.SEQPANEL.ScrollOnFocusChange.get()) {
                    studyPanel.scrollToTop();
                }
            }
            else {
                // Force close removed studies
                if (listenToRemoving) {
                    removeAllStudies();
                }
            }
        }

        @Override
        public void notifyPriorStudyLoadingInProgress(boolean isInProgress) {
            studyPanel.setLoadingIndicator(isInProgress);
        }

        @Override
        public void priorsChanged() {
            studyPanel.repaint();
        }
    }

    private class StudyTableDisplaySetListener extends DisplaySetListenerAdapter {

        private StudyTablePanel studyPanel;

        public StudyTableDisplaySetListener(StudyTablePanel panel) {
            super();
            studyPanel = panel;
        }

        @Override
        public void displaySetAdded(IPatientRepresentation patRep, List<IDisplaySet> displaySets,
            SplitAndSortChangeType type) {
            IPatientRepresentation curPatRep = DataSelectionManager.getInstance().getCurrentPatient();
            // Only display sets of the currently selected patient matter, compared by patient key;
            // re-adding all studies is harmless because addStudies skips existing rows.
            if (curPatRep != null && patRep != null && curPatRep.getPatientKey().equals(patRep.getPatientKey())) {
                addAllStudies(patRep);
            }
        }

        @Override
        public void studyGroupRemoved(IStudyDataGroup study) {
            // Skipped during removeStudy(StudyTableData), which removes its own row afterwards.
            if (listenToRemoving) {
                removeStudy(study);
            }
            // Force stop the loading indicator icon once the table is empty
            if (table.getModel().getRowCount() == 0) {
                studyPanel.setLoadingIndicator(false);
            }
        }

    }

}
