/*
 * Builds an undecorated popup that lists display sets grouped by study group, with one collapsible
 * StudyPanel per group inside a scroll pane and a MonitorOverviewPanel above it. showAsPopup
 * gathers the active hanging's display sets, sizes and places the dialog near the mouse, and
 * disposes it when a display set is picked or focus is lost. init fills the ordered map
 * studyGroupsToPanels and expands one group. setCurrentStudyGroup and the mouse-wheel handler
 * share the map and currentStudyGroupIdentifier, so that only one group is expanded at a time. The
 * preferred size is computed only after init has created every study panel, and is then cached.
 */
package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.listtext.swingx.util.ContextSensitiveHelpUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.collections4.OrderedMap;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;

public class FastSeriesSelectionPanel extends JPanel {
    private static final ALogger LOGGER = ALogger.getLogger(FastSeriesSelectionPanel.class);

    private static final PActionIcon INFO_ICON =
            PActionIconFactory.getInstance().loadIcon(FastSeriesSelectionPanel.class, "Question.svg", null);

    /**
     * Caps both the column count passed to each StudyPanel and the series count used to size the
     * title width.
     */
    private static final int MAX_DISPLAYSETS_PER_ROW = 8;
    private static final int MINIMAL_WIDTH = GUI.getScaledDiagnosticInt(400);
    private static final int VERTICAL_GAP = GUI.getScaledDiagnosticInt(5);

    /**
     * Keys are study group identifiers, kept in the order each group first appears in the display
     * set array; previousKey and nextKey on this order drive wheel navigation.
     */
    private final OrderedMap<String, StudyPanel> studyGroupsToPanels = new ListOrderedMap<>();

    private final MouseWheelHandler mouseWheelHandler = new MouseWheelHandler();

    /**
     * Null means no group is expanded; ListOrderedMap.previousKey and nextKey then return null, so
     * the wheel changes nothing until a group is chosen.
     */
    private String currentStudyGroupIdentifier = null;

    private MonitorOverviewPanel monitorOverviewPanel;

    /**
     * Filled on the first call to getPreferredDimension and never reset, so it reflects the panels
     * that exist at that moment.
     */
    private Dimension preferredDimension;

    private final VisDisplay2 visDisplay;
    private PAction contextSensitiveHelpAction;

    private FastSeriesSelectionPanel(VisDisplay2 visDisplay, IDisplaySet[] displaySets,
                                     IDisplaySetSelectionListener displaySetSelectionListener) {
        // Must be assigned before init, because init reads visDisplay to get the screen height.
        this.visDisplay = visDisplay;
        init(visDisplay.getScreen(), displaySets, displaySetSelectionListener);
        addMouseWheelListener(this.mouseWheelHandler);

        ContextSensitiveHelpUtilities.setRelevantHelpTopicId(this,
            ContextSensitiveHelpUtilities.HelpTopic.FAST_SERIES_SELECTION);
    }

    public static void showAsPopup(final MouseEvent mouseEvent, final VisDisplay2 visDisplay) {

        EventUtil.invoke(new Runnable() {

            @Override
            public void run() {
                final JDialog dialog = new JDialog(JVision2.getMainFrame());

                // The listener loads the chosen display set into the clicked display with manual
                // activation and then closes the popup.
                FastSeriesSelectionPanel selectionPanel = new FastSeriesSelectionPanel(visDisplay, DataSelectionManager
                    .getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets(),
                    new IDisplaySetSelectionListener() {

                        @Override
                        public void selectionChanged(IDisplaySet displaySet) {
                            visDisplay.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);

                            dialog.dispose();
                        }
                    });

                // Clicking anywhere outside the popup takes focus away from it and dismisses it.
                dialog.addWindowFocusListener(new WindowAdapter() {

                    @Override
                    public void windowLostFocus(WindowEvent e) {
                        dialog.dispose();
                    }

                });

                selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
                dialog.setContentPane(selectionPanel);
                int maxHeight = visDisplay.getVisScreen().getSize().height / 2;
                // use maximal half the screen height
                var prefSize = selectionPanel.getPreferredDimension();

                // The overview row's height is added to both the wanted height and the limit, so
                // the half-screen cap applies only to the study list. For example, a screen 1000
                // high gives 500, an overview 60 high makes that 560, and a wanted 800 becomes
                // 860, so the dialog is 560 high.
                double additionalHeight = selectionPanel.monitorOverviewPanel.getPreferredSize().getHeight();
                prefSize.height += additionalHeight;
                maxHeight += additionalHeight;

                // Width is the larger of the study list width and the overview width plus room for
                // two info-icon widths, so the help icon column fits next to the overview.
                dialog.setPreferredSize(
                    new Dimension(
                        Math.max(
                            prefSize.width,
                            (int) selectionPanel.monitorOverviewPanel.getPreferredSize().getWidth()
                                + INFO_ICON.getIcon(false).getIconWidth() * 2
                        ),
                        Math.min(maxHeight, prefSize.height)
                    )

                );
                // Closing is left to the selection listener and the focus listener, which both
                // call dispose.
                dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                dialog.setUndecorated(true);
                dialog.pack();

                // position the dialog relative to the component where the mouse was clicked
                setDialogLocation(dialog, mouseEvent);

                dialog.setVisible(true);

                // Called only after the dialog is visible, so the expanded panel has real bounds
                // to scroll to.
                selectionPanel.postShow();
            }

        });

    }

    /**
     * Shifts the dialog left or up by the amount it would overhang the component under the mouse,
     * then clamps it to the left and top edges of that monitor. For example, with the mouse at x
     * 1800, a dialog 400 wide (ending at 2200) and a component spanning 1000 to 1920, deltaX is
     * 280, so the dialog starts at 1520.
     */
    private static void setDialogLocation(JDialog dialog, MouseEvent mouseEvent) {
        // Finds the deepest component of the main frame under the mouse; if there is none, the
        // dialog is centred with setLocationRelativeTo(null).
        Component component = ComponentUtil
            .getDeepComponentAt(JVision2.getMainFrame(),
                new Point(mouseEvent.getXOnScreen(), mouseEvent.getYOnScreen()));
        if (component != null) {

            // Bounds of the monitor that holds the mouse point; used only for the left and top
            // clamps.
            Rectangle window = MonitorConfiguration.getConfiguration()
                .getBoundsOfScreenWithPoint(new Point(mouseEvent.getXOnScreen(), mouseEvent.getYOnScreen()));
            Point componentLocation = component.getLocationOnScreen();

            int displayLocationX = mouseEvent.getXOnScreen();
            double dialogWidth = dialog.getPreferredSize().getWidth();
            double dialogEndPositionX = displayLocationX + dialogWidth;

            LOGGER.debug("mouse location:       x: " + mouseEvent.getXOnScreen() + ",    y: " + mouseEvent.getYOnScreen());
            LOGGER.debug("component location:   x: " + componentLocation.x + ",    y: " + componentLocation.y);
            LOGGER.debug("window:               x: " + window.x + ",    y: " + window.y);

            if (dialogEndPositionX > componentLocation.x + component.getWidth()) {
                // the dialog would be outside the main window, we move it to the left so that the end of the dialog
                // aligns with the right border of the component
                int deltaX = (int) (
                    ( dialogEndPositionX ) - ( componentLocation.x + component.getWidth() )
                );
                displayLocationX -= deltaX;
            }
            // the dialog should not be outside the monitor
            if (displayLocationX < window.x) {
                displayLocationX = window.x;
            }

            int displayLocationY = mouseEvent.getYOnScreen();
            double positionY = displayLocationY + dialog.getPreferredSize().getHeight();
            if (positionY > componentLocation.y + component.getHeight()) {
                // the dialog would be outside the main window, we move it up so that the border of the dialog
                // is within the main window
                int deltaY = (int) (
                    (positionY) - ( componentLocation.y + component.getHeight() )
                );
                displayLocationY -= deltaY;
            }
            // the dialog should not be outside the monitor
            if (displayLocationY < window.y) {
                displayLocationY = window.y;
            }

            dialog.setLocation(displayLocationX, displayLocationY);
        } else {
            dialog.setLocationRelativeTo(null);
        }
    }

    private void init(VisScreen2 forScreen, IDisplaySet[] displaySets,
                      IDisplaySetSelectionListener displaySetSelectionListener) {
        // Clears earlier entries so every init starts from an empty group list.
        this.studyGroupsToPanels.clear();

        ListOrderedMap<IStudyDataGroup, List<IDisplaySet>> studyGroupsToDisplaySets =
                new ListOrderedMap<IStudyDataGroup, List<IDisplaySet>>();
        // Starts at 1, so the title width is based on at least one token even when no group has
        // series.
        int maxSeriesNumber = 1;
        for (IDisplaySet displaySet : displaySets) {
            // Display sets whose study group may not be shown on this screen are skipped
            // completely and get no panel.
            if (OnlyOneStudyManager.get().isAllowedOnScreen(forScreen, displaySet.getStudyGroup())) {
                IStudyDataGroup studyDataGroup = displaySet.getStudyGroup();
                // computeIfAbsent groups the display sets by study while keeping the order in
                // which each group first appears.
                List<IDisplaySet> list = studyGroupsToDisplaySets.computeIfAbsent(studyDataGroup, studyData -> new ArrayList<>());
                list.add(displaySet);

                if (list.size() > maxSeriesNumber) {
                    maxSeriesNumber = list.size();
                }
            }
        }

        setLayout(new RowLayout(VERTICAL_GAP));

        if (maxSeriesNumber > MAX_DISPLAYSETS_PER_ROW) {
            maxSeriesNumber = MAX_DISPLAYSETS_PER_ROW;
        }
        // Token size comes from configuration and is scaled like the other diagnostic sizes.
        int tokenSize = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize
                .get());
        // Example: a largest group of 5 series with 60-pixel tokens gives 300, which is raised to
        // MINIMAL_WIDTH (400 before scaling).
        int maxTitleWidth = Math.max(maxSeriesNumber * tokenSize, MINIMAL_WIDTH);

        JPanel allStudiesPanel = ComponentFactory.instance.createPanel();
        JScrollPane scrollPane = ComponentFactory.instance.createScrollPane(allStudiesPanel, Integer.valueOf(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED), Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
            Boolean.valueOf(true), null);
        // With wheel scrolling off, the viewport does not scroll; the wheel is handled by
        // MouseWheelHandler on this panel and on each study panel, which switches the expanded
        // group instead.
        scrollPane.setWheelScrollingEnabled(false);
        scrollPane.getViewport().setOpaque(false);
        allStudiesPanel.setLayout(new RowLayout(VERTICAL_GAP));

        monitorOverviewPanel = new MonitorOverviewPanel();

        for (Map.Entry<IStudyDataGroup, List<IDisplaySet>> entry : studyGroupsToDisplaySets.entrySet()) {
            IStudyDataGroup study = entry.getKey();
            List<IDisplaySet> list = entry.getValue();
            // Each panel uses as many columns as it has series, up to 8; a group of 12 series gets
            // 8 columns.
            StudyPanel studyPanel = new StudyPanel(Math.min(MAX_DISPLAYSETS_PER_ROW, list.size()), study, list,
                    maxTitleWidth, displaySetSelectionListener, this);
            // Registered on each study panel as well, because the wheel events go to the study
            // panels under the mouse rather than to this panel.
            studyPanel.addMouseWheelListener(this.mouseWheelHandler);
            this.studyGroupsToPanels.put(study.getIdentifier(), studyPanel);
            allStudiesPanel.add(studyPanel);
            monitorOverviewPanel.addStudyPanel(studyPanel);
            // Each study panel knows the shared overview panel, and the overview panel knows every
            // study panel.
            studyPanel.setMonitorOverviewPanel(monitorOverviewPanel);
        }

        int maxHeight = visDisplay.getVisScreen().getSize().height / 2;
        // This first call caches the preferred size, now that all study panels exist.
        var preferredPopupSize = getPreferredDimension();
        // Same half-screen height cap as in showAsPopup, applied to the scroll pane alone.
        scrollPane.setPreferredSize(new Dimension(preferredPopupSize.width, Math.min(maxHeight, preferredPopupSize.height)));
        scrollPane.getViewport().add(allStudiesPanel);

        JPanel upperPanel = ComponentFactory.instance.createPanel();

        upperPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;

        // The help icon sits at column 0, anchored to the top, next to the overview in column 1.
        JPanel iconPanel = new HelpPanel();
        gbc.anchor = GridBagConstraints.NORTH;
        upperPanel.add(iconPanel, gbc);

        gbc.gridx = 1;
        contextSensitiveHelpAction = PActionRegistry.getActionNoException("CONTEXT_SENSITIVE_HELP");

        // Hidden when no CONTEXT_SENSITIVE_HELP action is registered, so its click handler, which
        // calls that action, cannot be reached.
        iconPanel.setVisible(contextSensitiveHelpAction != null);

        gbc.anchor = GridBagConstraints.CENTER;
        upperPanel.add(monitorOverviewPanel, gbc);

        add(upperPanel);
        add(scrollPane);

        /*
         * Try to expand the study group that currently corresponds to the active display.
         * As a fallback just expand the first study group in the panel if it's not empty.
         */
        IStudyDataGroup study = null;

        // The study to expand is the one holding the last modified VisData; failing that, the base
        // study of the active hanging's study container.
        if (VisData.getLastModified() != null) {
            study = VisData.getLastModified().getParent().getDisplaySet().getStudyGroup();
        } else {
            IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
            if (hanging != null) {
                IStudyContainer container = hanging.getStudyContainer();
                if (container != null) {
                    study = container.getBaseStudy();
                }
            }
        }

        // Falls back to the first listed group when no study was found or that study has no panel
        // here, for example because it was filtered out for this screen.
        if (study == null || !studyGroupsToDisplaySets.containsKey(study)) {
            if (!studyGroupsToDisplaySets.isEmpty()) {
                study = studyGroupsToDisplaySets.keySet().iterator().next();
            }
        }

        if (study != null) {
            // The current identifier is still null here, so the change check in
            // setCurrentStudyGroup passes and the panel is expanded.
            setCurrentStudyGroup(study.getIdentifier());
        }
    }

    /**
     * A negative wheel rotation moves to the previous group and a positive one to the next; at
     * either end the lookup returns null and the selection stays.
     */
    private class MouseWheelHandler extends MouseAdapter {

        public MouseWheelHandler() {
            super();
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
            try {
                if ((mouseWheelEvent.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
                        && (Math.abs(mouseWheelEvent.getWheelRotation()) != 0)) {
                    String studyGroupIdentifier =
                            (mouseWheelEvent.getWheelRotation() < 0) ? getPreviousStudyGroupIdentifier()
                                    : getNextStudyGroupIdentifier();

                    if (studyGroupIdentifier != null) {
                        setCurrentStudyGroup(studyGroupIdentifier);
                    }
                }

                // The event is consumed whether or not it changed the group, including non-unit
                // scroll types.
                mouseWheelEvent.consume();
            } catch (Exception e) {
                // Exceptions are logged and not rethrown, so a failure during wheel handling does
                // not reach the event dispatch code.
                ALogger.getLogger(FastSeriesSelectionPanel.class).error(null, e);
            }
        }

    }

    /**
     * Called with the display set the user picked from a study panel.
     */
    public interface IDisplaySetSelectionListener {

        void selectionChanged(IDisplaySet displaySet);

    }

    private Dimension getPreferredDimension() {
        if (this.preferredDimension == null) {
            setPreferredDimension();
        }

        return this.preferredDimension;
    }

    /**
     * Width is the widest panel, collapsed or expanded, plus 20 scaled pixels for the scrollbar,
     * and at least MINIMAL_WIDTH. Height is room for one expanded panel plus up to ten collapsed
     * panels with gaps. Example with zero insets, three panels, a largest expanded size of
     * 500x300, a largest collapsed size of 450x40 and a gap of 5: width 520, height 2+5+300+135 =
     * 442.
     */
    private void setPreferredDimension() {
        Insets insets = getInsets();

        int width = insets.left + insets.right;
        int height = insets.top + insets.bottom;

        // With no panels, the size is just the insets.
        if (!this.studyGroupsToPanels.isEmpty()) {
            Dimension maxExpandedSize = new Dimension(0, 0);
            Dimension maxCollapsedSize = new Dimension(0, 0);

            for (StudyPanel studyPanel : this.studyGroupsToPanels.values()) {
                Dimension prefExpandedSize = studyPanel.getPreferredExpandedSize();
                Dimension prefCollapsedSize = studyPanel.getPreferredCollapsedSize();

                maxExpandedSize.width = Math.max(maxExpandedSize.width, prefExpandedSize.width);
                maxExpandedSize.height = Math.max(maxExpandedSize.height, prefExpandedSize.height);

                maxCollapsedSize.width = Math.max(maxCollapsedSize.width, prefCollapsedSize.width);
                maxCollapsedSize.height = Math.max(maxCollapsedSize.height, prefCollapsedSize.height);

            }

            width += Math.max(maxCollapsedSize.width, maxExpandedSize.width);

            // add space for the scrollbar
            width += GUI.getScaledDiagnosticInt(20);

            width = Math.max(width, MINIMAL_WIDTH);

            height += (this.studyGroupsToPanels.size() - 1);

            height += VERTICAL_GAP;

            height += maxExpandedSize.height;

            // Every panel, the expanded one included, is counted as collapsed here, but at most
            // ten are counted, so long lists rely on the scroll pane.
            height += (maxCollapsedSize.height + VERTICAL_GAP) * Math.min(this.studyGroupsToPanels.size(), 10);
        }

        this.preferredDimension = new Dimension(width, height);
    }

    /**
     * Repeats the scroll to the expanded panel, because the scroll done during init ran before the
     * panels had been laid out and had bounds.
     */
    private void postShow() {
        final StudyPanel panel = this.studyGroupsToPanels.get(this.currentStudyGroupIdentifier);
        if (panel != null) {
            EventUtil.invoke(new Runnable() {
                @Override
                public void run() {
                    ((JPanel) panel.getParent()).scrollRectToVisible(panel.getBounds());
                }
            });
        }
    }

    /**
     * Collapses every panel except the requested one, then expands that one and scrolls to it. An
     * identifier with no panel leaves every panel collapsed but is still stored as current. Null
     * collapses everything and clears the current group. Asking for the current group again
     * changes nothing but still revalidates and repaints.
     */
    void setCurrentStudyGroup(String studyGroupIdentifier) {
        if (!StringUtils.equals(studyGroupIdentifier, this.currentStudyGroupIdentifier)) {
            for (Map.Entry<String, StudyPanel> entry : this.studyGroupsToPanels.entrySet()) {
                if (!StringUtils.equals(studyGroupIdentifier, entry.getKey())) {
                    entry.getValue().collapse();
                }
            }

            // Cleared first, so a null argument leaves no current group.
            this.currentStudyGroupIdentifier = null;

            if (studyGroupIdentifier != null) {
                this.currentStudyGroupIdentifier = studyGroupIdentifier;
                StudyPanel panel = this.studyGroupsToPanels.get(studyGroupIdentifier);
                if (panel != null) {
                    panel.expand();
                    ((JPanel) panel.getParent()).scrollRectToVisible(panel.getBounds());
                }
            }
        }

        revalidate();
        repaint();
    }

    private String getPreviousStudyGroupIdentifier() {
        // Returns null when the current group is the first one, is null, or is not in the map.
        return this.studyGroupsToPanels.previousKey(this.currentStudyGroupIdentifier);
    }

    private String getNextStudyGroupIdentifier() {
        // Returns null when the current group is the last one, is null, or is not in the map.
        return this.studyGroupsToPanels.nextKey(this.currentStudyGroupIdentifier);
    }

    /**
     * Help icon that opens context-sensitive help when clicked and shows the popup variant of the
     * icon while the mouse is over it.
     */
    private class HelpPanel extends JPanel {

        private Icon icon = INFO_ICON.getIcon(true);
        private JLabel iconLabel = ComponentFactory.instance.createLabel(this.icon);

        public HelpPanel() {
            this.iconLabel.setToolTipText(Messages.getString("FastSeriesSelectionPanel.Info")); //$NON-NLS-1$

            this.iconLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    contextSensitiveHelpAction.perform(HelpPanel.this);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    changeIcon(false);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    changeIcon(true);
                }
            });

            add(this.iconLabel);

            setOpaque(false);
        }

        /**
         * False selects the popup icon, used on mouse enter; true restores the normal icon, used
         * on mouse exit.
         */
        private void changeIcon(boolean highlight) {
            this.icon = highlight ? INFO_ICON.getIcon(true) : INFO_ICON.getPopupIcon(true);

            this.iconLabel.removeAll();
            this.iconLabel.setIcon(this.icon);

            revalidate();
        }

    }

}
