/*
 * Shows the current patient's display sets as labels grouped by study group inside a scroll pane.
 * The groups sit in a row when the main frame's palette is horizontal and in a column otherwise.
 * After installListeners, a patient change, or a hanging change that alters split and sort or
 * involves a Session, rebuilds every group through initDisplaySetLabels, while data-manager add
 * and remove events patch single groups. The groups map and the inner panel hold the same groups,
 * and each group's panel index follows the study group ordering. A rebuild carries over the open
 * state of groups and the active flag of labels whose study group or display set reappears.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.data.manager.IDisplaySetListener;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.sessions.ISessionDisplaySet;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.studies.StudyTableController;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * <p>
 * Contains the study groups (studybrowser operations).
 * </p>
 */
public class DisplaySetScrollPane extends JScrollPane {

    private static final ALogger LOG = ALogger.getLogger(DisplaySetScrollPane.class);

    /**
     * Owning panel; redraw lays out and repaints its tab pane, and displaySetAdded asks it for the
     * study table controller.
     */
    private DisplaySetPanel seqPanel = null;
    private JPanel panel = null;

    /**
     * Study group identifier to label group; iteration uses insertion order, while on-screen order
     * comes from the panel index chosen when a group is inserted.
     */
    private Map<String, DisplaySetLabelGroup> groups = new LinkedHashMap<>();

    /**
     * Key of the patient whose display sets are shown, or null after init without a patient; init
     * skips the rebuild when it matches, and displaySetAdded drops events for other keys.
     */
    private String patientID = null;


    /**
     * One instance serves as both the data selection listener and the last-modified selection
     * listener.
     */
    private DisplaySetUpdatingDataSelectionManagerListener dataSelectionListener =
            new DisplaySetUpdatingDataSelectionManagerListener();
    private IDisplaySetListener displaySetListener = new SeriesPaletteDisplaySetListener();

    DisplaySetScrollPane(DisplaySetPanel seqPanel) {
        // A horizontal palette scrolls only sideways and a vertical one only up and down, so just
        // one scroll bar can ever appear.
        super(
                (JVision2.getMainFrame().getPaletteOrientation().isHorizontal() ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED),
                (JVision2.getMainFrame().getPaletteOrientation().isHorizontal() ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        this.seqPanel = seqPanel;
        // One vertical step moves one label row (token plus info strip); horizontally a unit is
        // one token and a block is two.
        int vertInc = DisplaySetLabel.tokenSize + DisplaySetLabel.infoHeight;
        getHorizontalScrollBar().setUnitIncrement(DisplaySetLabel.tokenSize);
        getVerticalScrollBar().setUnitIncrement(vertInc);
        getHorizontalScrollBar().setBlockIncrement(DisplaySetLabel.tokenSize * 2);
        getVerticalScrollBar().setBlockIncrement(vertInc);
        getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Any vertical scroll clears the highlight that jumpToStudy may have set on a
                // group.
                for (DisplaySetLabelGroup group : groups.values()) {
                    group.setHighlighted(false);
                }
            }
        });

        panel = new JPanel((JVision2.getMainFrame().getPaletteOrientation().isHorizontal()
                ? new HorizontalLabelGroupLayout()
                : new RowLayout(0, false, false)));
        getViewport().add(panel);
        // Both the viewport and the panel are transparent so the pane's own background shows
        // through.
        getViewport().setOpaque(false);
        panel.setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Label widths are recomputed on every paint, so labels follow resizes of the pane.
        setDisplaySetLabelsParentWidth();
    }

    /**
     * Flattens all groups in map order into a new list; with no groups the list is empty.
     */
    public List<DisplaySetLabel> getDisplaySetLabels() {
        List<DisplaySetLabel> labels = new ArrayList<>(32);
        if (groups != null) {
            for (DisplaySetLabelGroup group : groups.values()) {
                labels.addAll(group.getDisplaySetLabels());
            }
        }
        return labels;
    }

    DisplaySetPanel getSequencePanel() {
        return seqPanel;
    }

    /**
     * Until this runs, the pane does not react to patient, hanging, last-modified or display set
     * events.
     */
    void installListeners() {
        DataManager.getInstance().addDisplaySetListener(displaySetListener);
        DataSelectionManager.getInstance().addListener(dataSelectionListener);
        DataSelectionManager.getInstance().addSelectionListener(dataSelectionListener);
    }

    /**
     * Null when the display set has no study group or its study group has no label group here.
     */
    DisplaySetLabel getDisplaySetLabel(IDisplaySet displaySet) {
        DisplaySetLabelGroup group = findLabelGroupForStudyGroup(displaySet.getStudyGroup());
        return group != null ? group.findDisplaySetLabel(displaySet) : null;
    }

    /**
     * Does nothing when the study has no label group in this pane.
     */
    public void openStudy(IStudyDataGroup studyDataGroup) {
        DisplaySetLabelGroup group = groups.get(studyDataGroup.getIdentifier());
        if (group != null) {
            group.open();
        }
    }

    public boolean isStudyOpen(IStudyDataGroup studyDataGroup) {
        String groupIdentifier = studyDataGroup.getIdentifier();
        DisplaySetLabelGroup group = groups.get(groupIdentifier);

        if (group != null) {
            // Use existing label group's status
            return group.isOpen();
        }
        // Group doesn't exist yet - use default logic
        return DisplaySetLabelGroup.isOpenByDefault(groupIdentifier);
    }

    public void closeStudy(IStudyDataGroup studyDataGroup) {
        DisplaySetLabelGroup group = groups.get(studyDataGroup.getIdentifier());
        if (group != null) {
            group.close();
        }
    }

    public String getCurrentPatientID() {
        return patientID;
    }

    /**
     * Matches groups by identifier and clears the highlight on every other group; when highlight
     * is false, the target's highlight is left as it was.
     */
    public void jumpToStudy(IStudyDataGroup studyDataGroup, boolean highlight) {
        DisplaySetLabelGroup toOpen = null;
        for (DisplaySetLabelGroup group : groups.values()) {
            if (group.getStudyGroup().getIdentifier().equals(studyDataGroup.getIdentifier())) {
                toOpen = group;
            } else {
                group.setHighlighted(false);
            }
        }
        if (toOpen != null) {
            toOpen.jumpTo();
            if (highlight) {
                toOpen.setHighlighted(true);
            }
        }
    }

    /**
     * Runtime choice: the active hanging's split and sort runtime, else the patient's
     * decomposition runtime, else null. Because this goes through init, it rebuilds nothing while
     * the same patient is shown.
     */
    public void reInit() {
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
        init(patient,
                hanging == null
                        ? (patient == null ? null : patient.getDecompositionRuntime())
                        : hanging.getSplitAndSortRuntime());
    }

    private void init(IPatientRepresentation newPatient, ISplitAndSortRuntime splitAndSort) {
        // A null patient always clears the pane; a non-null one rebuilds only on a key change. For
        // example, with patientID "A", a patient keyed "A" does nothing and one keyed "B" sets
        // patientID to "B" and rebuilds.
        if (newPatient == null || !CompareUtils.equals(patientID, newPatient.getPatientKey())) {
            patientID = newPatient == null ? null : newPatient.getPatientKey();
            initDisplaySetLabels(newPatient, splitAndSort);
        }
    }

    /**
     * Relays out each given group, then revalidates and repaints the pane once.
     */
    void updateDisplaySetLabelGroups(Collection<DisplaySetLabelGroup> groupsToUpdate) {
        for (DisplaySetLabelGroup group : groupsToUpdate) {
            group.updateLayout();
        }
        revalidate();
        repaint();
    }

    private void initDisplaySetLabels(IPatientRepresentation prep,
                                      ISplitAndSortRuntime splitAndSort) {
        // Open states are captured before removeAllDisplaySetLabels clears the groups map, so
        // reappearing study groups can keep them.
        Map<String, Boolean> openedMap = new HashMap<>();
        if (groups != null) {
            for (Map.Entry<String, DisplaySetLabelGroup> el : groups.entrySet()) {
                openedMap.put(el.getKey(), Boolean.valueOf(el.getValue().isOpen()));
            }
        }

        // Active flags are keyed by display set object, so they only carry over to display sets
        // equal to ones shown before.
        List<DisplaySetLabel> displaySetLabels = getDisplaySetLabels();
        Map<IDisplaySet, Boolean> activeMap = new HashMap<>(displaySetLabels.size());
        for (DisplaySetLabel label : displaySetLabels) {
            activeMap.put(label.getDisplaySet(), Boolean.valueOf(label.isActive()));
        }

        removeAllDisplaySetLabels();

        // With no patient the pane stays empty and is only redrawn; with a patient, splitAndSort
        // is dereferenced and must be non-null.
        if (prep != null) {
            IDisplaySet[] displaySets = splitAndSort.getDisplaySets();
            if (displaySets != null) {
                List<String> studyGroupOrdering = splitAndSort.getStudyGroupOrdering();
                for (IDisplaySet ds : displaySets) {
                    DisplaySetLabel label = createDisplaySetLabel(prep, ds);
                    // Null means the display set is a session display set of another patient, so
                    // it is skipped.
                    if (label != null) {
                        Boolean isActive = activeMap.get(ds);
                        if (isActive != null) {
                            label.setIsActive(isActive.booleanValue());
                        }
                        DisplaySetLabelGroup group = findLabelGroupForStudyGroup(ds.getStudyGroup());
                        if (group == null) {
                            group =
                                new DisplaySetLabelGroup(this, splitAndSort, ds.getStudyGroup());
                            // Only study groups that existed before the rebuild get their old open
                            // or closed state; new ones keep the constructor's default.
                            Boolean opened = openedMap.get(group.getStudyGroup().getIdentifier());
                            if (opened != null) {
                                if (opened.booleanValue()) {
                                    group.open();
                                } else {
                                    group.close();
                                }
                            }
                            String groupIdentifier = ds.getStudyGroup().getIdentifier();
                            groups.put(groupIdentifier, group);
                            // The index is the group's position among the shown identifiers in
                            // ordering order. For example, with ordering [S1,S2,S3] and S1 and S3
                            // present, S2 gets index 1. An identifier missing from the ordering
                            // yields -1, which Container.add treats as append.
                            List<String> sorted = intersection(groups.keySet(),
                                studyGroupOrdering);
                            panel.add(group, sorted.indexOf(groupIdentifier));
                        }
                        group.addDisplaySetLabel(label);
                        label.postGUIInit();
                    }
                }
                // Each group is laid out once, after all its labels are added.
                for (DisplaySetLabelGroup group : groups.values()) {
                    group.updateLayout();
                }
            }
        }
        redraw();
    }

    /**
     * Keeps the ordering's sequence and drops identifiers not in the set; set members absent from
     * the ordering are left out.
     */
    private List<String> intersection(Set<String> identifierSet, List<String> studyGroupOrdering) {
        List<String> subSection = new ArrayList<>(studyGroupOrdering.size());
        for (String identifier : studyGroupOrdering) {
            if (identifierSet.contains(identifier)) {
                subSection.add(identifier);
            }
        }
        return subSection;
    }

    /**
     * A label is made only with a patient, and session display sets must belong to that same
     * patient representation (compared by identity).
     */
    private DisplaySetLabel createDisplaySetLabel(IPatientRepresentation prep,
                                                  IDisplaySet displaySet) {
        if (prep != null) {
            if (displaySet instanceof ISessionDisplaySet &&
                    displaySet.getSplitAndSortRuntime().getPatientRepresentation() != prep) {
                return null;
            }
            return new DisplaySetLabel(displaySet);
        }
        return null;
    }

    private DisplaySetLabelGroup findLabelGroupForStudyGroup(IStudyDataGroup studyGroup) {
        if (studyGroup == null) {
            return null;
        }
        return groups.get(studyGroup.getIdentifier());
    }

    /**
     * Empties every group, then clears both the map and the panel so they stay in step.
     */
    private void removeAllDisplaySetLabels() {
        for (DisplaySetLabelGroup group : groups.values()) {
            group.removeAllDisplaySetLabels();
            remove(group);
        }
        groups.clear();
        panel.removeAll();
    }

    public void updateLayout() {
        for (DisplaySetLabelGroup group : groups.values()) {
            group.updateLayout();
        }
        redraw();
    }

    /**
     * The tab pane is laid out, validated and repainted before this pane repaints itself.
     */
    private void redraw() {
        seqPanel.getTabPane().doLayout();
        seqPanel.getTabPane().validate();
        seqPanel.getTabPane().repaint();
        repaint();
    }

    /**
     * Only the vertical palette sets label widths, to the pane width minus the vertical scroll
     * bar's width; for example 300 minus 15 gives 285.
     */
    private void setDisplaySetLabelsParentWidth() {
        int scrollBarWidth = 0;
        JScrollBar scrollBar = getVerticalScrollBar();
        if (scrollBar != null) {
            scrollBarWidth = scrollBar.getWidth();
        }

        if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal() == false) {
            int availableWidth = (int) getSize().getWidth() - scrollBarWidth;
            if (groups != null) {
                for (DisplaySetLabelGroup group : groups.values()) {
                    List<DisplaySetLabel> labels = group.getDisplaySetLabels();
                    for (DisplaySetLabel label : labels) {
                        label.setParentWidth(availableWidth);
                    }
                }
            }
        }
    }

    private class DisplaySetUpdatingDataSelectionManagerListener extends
            DataSelectionListenerAdapter implements ISelectionListener {
        /**
         * Last display set ID that was handled, starting at 0; a repeated ID is ignored.
         */
        private int previousDisplaySetID;

        @Override
        public void newPatientSelected(DataSelectionManager pm,
                                       IPatientRepresentation prevPatient,
                                       IPatientRepresentation newPatient,
                                       IPatientRepresentation nextPatient) {
            init(newPatient, getActiveSplitAndSortRuntime(newPatient));
        }

        /**
         * Same fallback as reInit, but taken from the given patient's own active hanging instead
         * of the selection manager's.
         */
        private ISplitAndSortRuntime getActiveSplitAndSortRuntime(IPatientRepresentation newPatient) {
            if (newPatient == null) {
                return null;
            }
            IHanging activeHanging = newPatient.getActiveHanging();
            if (activeHanging == null) {
                return newPatient.getDecompositionRuntime();
            }
            return activeHanging.getSplitAndSortRuntime();
        }

        @Override
        public void newHangingCaseSelected(IPatientRepresentation pr,
                                           IHanging prevHC,
                                           IHanging newHC,
                                           boolean sortSplitChanged) {
            // Rebuilds only for the shown patient, and only when split and sort changed or a
            // Session is involved on either side. It calls initDisplaySetLabels directly, because
            // init would skip an unchanged patient; newHC is then dereferenced.
            if (pr != null && pr.getPatientKey().equals(patientID) &&
                    (sortSplitChanged || prevHC instanceof Session || newHC instanceof Session)) {
                initDisplaySetLabels(pr, newHC.getSplitAndSortRuntime());
            }
        }

        @Override
        public void lastModifiedChanged(int lastModifiedDisplaySetID, VisDisplayData selected) {
            if (lastModifiedDisplaySetID != previousDisplaySetID) {
                if (selected != null && selected.getDisplaySet() != null) {
                    // The ID is recorded only when a display set is present, so an event without
                    // one does not block a later event with the same ID.
                    previousDisplaySetID = lastModifiedDisplaySetID;
                    try {
                        // The patient key is read three parents above one object of the display
                        // set; any failure along that chain is caught and logged below.
                        String patientKey =
                                selected.getDisplaySet()
                                        .getOneObject()
                                        .getParent()
                                        .getParent()
                                        .getParent()
                                        .getKey();
                        // Unless multi-patient compare is active, the palette follows the patient
                        // of the last modified display set; since that key differs from patientID,
                        // init rebuilds.
                        if (!Objects.equals(patientKey, patientID)
                                && !DataSelectionManager.getInstance()
                                        .isMultiPatientCompareActive()) {
                            LOG.warn("Patient change in display set, by last modified");
                            IPatientRepresentation patientRepre =
                                    DataManager.getInstance().getPatientRepresentation(patientKey);
                            newPatientSelected(
                                DataSelectionManager.getInstance(),
                                null,
                                patientRepre,
                                null);
                        }
                    } catch (Exception e) {
                        LOG.error("Error on handling last modified change", e);
                    }
                }
            }
        }
    }

    private class SeriesPaletteDisplaySetListener extends DisplaySetListenerAdapter {
        @Override
        public void displaySetsRemoved(IDisplaySet[] displaySets, SplitAndSortChangeType type) {
            // Groups that still have labels and need a relayout once all removals are done.
            Set<DisplaySetLabelGroup> groups2update = new HashSet<>();
            for (IDisplaySet displaySet : displaySets) {
                IStudyDataGroup studyGroup = displaySet.getStudyGroup();
                DisplaySetLabelGroup group = findLabelGroupForStudyGroup(studyGroup);
                // Display sets without a shown label are ignored.
                DisplaySetLabel label = group != null ? group.findDisplaySetLabel(displaySet) : null;
                if (label != null) {
                    group.removeDisplaySetLabel(label);
                    // An emptied group leaves both the map and the panel. It is also dropped from
                    // the update set in case an earlier display set in this same call added it.
                    if (group.getNumberOfDisplaySetLabels() == 0) {
                        groups.remove(studyGroup.getIdentifier());
                        panel.remove(group);
                        groups2update.remove(group);
                    } else {
                        groups2update.add(group);
                    }
                }
            }
            // Runs even with an empty set, so the pane is still revalidated and repainted.
            updateDisplaySetLabelGroups(groups2update);
        }

        @Override
        public void displaySetAdded(IPatientRepresentation pd,
                                    List<IDisplaySet> displaySets,
                                    SplitAndSortChangeType type) {
            if (!pd.getPatientKey().equals(patientID)) {
                return;
            }

            Set<DisplaySetLabelGroup> groups2Update = new HashSet<>();
            // The ordering for new groups comes from the patient's decomposition runtime, not from
            // the display set's own runtime.
            List<String> studyGroupOrdering = pd.getDecompositionRuntime().getStudyGroupOrdering();
            for (IDisplaySet displaySet : displaySets) {
                IStudyDataGroup study = DisplaySetUtils.getStudyDataGroup(displaySet);
                DisplaySetLabelGroup group = findLabelGroupForStudyGroup(study);
                if (group != null) {
                    // When the study already has a group, the incoming display set is replaced by
                    // what the group's findDisplaySet returns; that object builds the label and is
                    // checked for duplicates below.
                    displaySet = group.findDisplaySet(displaySet);
                }
                DisplaySetLabel label = createDisplaySetLabel(pd, displaySet);
                if (label != null) {
                    // A new group is created only when the study is known; with no study, the
                    // group stays null and the label is dropped.
                    if (group == null && study != null) {
                        // first series of new study
                        group = new DisplaySetLabelGroup(DisplaySetScrollPane.this,
                                displaySet.getSplitAndSortRuntime(), study);

                        // Apply open/closed state from StudyTableController's knowledge
                        if (seqPanel != null) {
                            // A new group is opened only if the study table controller reports the
                            // study open; otherwise it keeps the constructor's default, unlike a
                            // rebuild, which restores the earlier state.
                            StudyTableController controller = seqPanel.getStudyTableController();
                            if (controller != null &&
                                    controller.isStudyOpenByGroupIdentifier(study.getIdentifier())) {
                                group.open();
                            }
                        }

                        groups.put(study.getIdentifier(), group);
                        List<String> sorted =
                                intersection(groups.keySet(), studyGroupOrdering);
                        panel.add(group, sorted.indexOf(study.getIdentifier()));
                    }
                    // Skips display sets that already have a label, so repeated add events do not
                    // duplicate labels.
                    if (group != null &&
                            group.findDisplaySetLabel(displaySet) == null) {
                        group.addDisplaySetLabel(label);
                        groups2Update.add(group);
                        label.postGUIInit();
                    }
                }
            }
            updateDisplaySetLabelGroups(groups2Update);
        }

        @Override
        public void repaintDisplaySets() {
            DisplaySetScrollPane.this.repaint();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#toString()
     */
    @Override
    public String toString() {
        // Produces the group identifiers, each followed by a comma, then a newline and Swing's own
        // description, e.g. "S1,S2,\n...".
        StringBuilder result = new StringBuilder();
        for (DisplaySetLabelGroup group : groups.values()) {
            result.append(group.getStudyGroup().getIdentifier()).append(',');
        }
        result.append('\n').append(super.toString());
        return result.toString();
    }

    /**
     * Places groups left to right at their preferred widths and stretches all of them to the
     * tallest preferred height.
     */
    private static class HorizontalLabelGroupLayout implements LayoutManager {

        /*
         * (non-Javadoc)
         * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
         */
        @Override
        public void removeLayoutComponent(Component comp) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
         */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Sums preferred widths, takes the largest preferred height and adds insets; groups of
            // 100x40 and 80x60 with 2-pixel insets give 184x64.
            int prefWidth = 0;
            int prefHeight = 0;

            for (Component group : parent.getComponents()) {
                Dimension prefDim = group.getPreferredSize();
                prefWidth += prefDim.width;
                if (prefDim.height > prefHeight) {
                    prefHeight = prefDim.height;
                }
            }

            prefWidth += parent.getInsets().left + parent.getInsets().right;
            prefHeight += parent.getInsets().top + parent.getInsets().bottom;
            return new Dimension(prefWidth, prefHeight);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
         */
        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Built from preferred sizes, so it gives the same result as preferredLayoutSize.
            int minWidth = 0;
            int minHeight = 0;

            for (Component group : parent.getComponents()) {
                Dimension minDim = group.getPreferredSize();
                minWidth += minDim.width;
                if (minDim.height > minHeight) {
                    minHeight = minDim.height;
                }
            }

            minWidth += parent.getInsets().left + parent.getInsets().right;
            minHeight += parent.getInsets().top + parent.getInsets().bottom;
            return new Dimension(minWidth, minHeight);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
         */
        @Override
        public void layoutContainer(Container parent) {

            // The first pass finds the shared height; the second places each group at its
            // preferred width.
            int maxHeight = 0;

            for (Component group : parent.getComponents()) {
                Dimension prefDim = group.getPreferredSize();
                if (prefDim.height > maxHeight) {
                    maxHeight = prefDim.height;
                }
            }

            int x = parent.getInsets().left;
            int y = parent.getInsets().top;

            for (Component group : parent.getComponents()) {
                group.setBounds(x, y, group.getPreferredSize().width, maxHeight);
                x += group.getPreferredSize().width;
            }
        }
    }
}
