/*
 * Shows a multi-view display with per-view overlay synchronization controls. Each view index has a
 * flag in isLocalChangeEnabled: setting it suspends synchronization on that view's syncable
 * overlays, and clearing it reactivates them. The radio buttons act on the view at the current
 * navigation position. The horizontal scroll bar's listener makes the buttons show that view's
 * flag. The reset button is enabled while any flag is set, and it clears all of them.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * <code>JComponent</code> holding the UI parts of the overlay statistics display
 * panel (of the overlay statistics dialog).
 */
class OverlayStatisticsDisplayPanel extends JPanel implements AdjustmentListener {

    private static final int DEFAULT_MARGIN = ComponentFactory.instance.scaleInt(5);

    private final VisDisplay2 vd;
    /**
     * One entry per view, sized once from the view count at construction. The scroll bar value is
     * used directly as an index into it.
     */
    private final boolean[] isLocalChangeEnabled;
    private final AbstractButton globalChangesRadioButton;
    private final AbstractButton localChangesRadioButton;
    private final AbstractButton resetButton;

    public OverlayStatisticsDisplayPanel(VisDisplay2 vd) {
        super(new BorderLayout());
        this.vd = vd;
        isLocalChangeEnabled = new boolean[vd.getVisCount()];
        final ButtonGroup group = new ButtonGroup();
        globalChangesRadioButton = createRadioButton(group, false);
        localChangesRadioButton = createRadioButton(group, true);
        resetButton = ComponentFactory.instance.createButton(new ResetAllAction());
        init();
    }

    private AbstractButton createRadioButton(ButtonGroup group, boolean isLocalSwitch) {
        // Only the global button starts selected, so every view begins with synchronization active
        // and all flags false.
        return ComponentFactory.instance.createRadioButton(new SynchronizationAction(isLocalSwitch), !isLocalSwitch, group, null);
    }

    private void init() {
        add(createSynchronizationOptionsPanel(), BorderLayout.NORTH);
        add(vd, BorderLayout.CENTER);
        // The display's own scroll bar is moved below it and turned horizontal to act as the view
        // navigator.
        add(vd.getScrollBar(), BorderLayout.SOUTH);
        vd.getScrollBar().setOrientation(JScrollBar.HORIZONTAL);
    }

    private Component createSynchronizationOptionsPanel() {
        // Registered here and removed in cleanUp, so the scroll bar stops updating this panel
        // after release.
        vd.getScrollBar().addAdjustmentListener(this);
        resetButton.setEnabled(false);
        StringBuilder text = new StringBuilder();
        text.append("<html>");
        text.append(Messages.getString("OverlayStatisticsDisplayPanel.SynchronizationOptions.Text"));
        text.append("</html>");
        final TableLayout rbTableLayout = new TableLayout(new double[]{TableLayout.FILL, TableLayout.PREFERRED},
                new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED});
        rbTableLayout.setHGap(DEFAULT_MARGIN);

        final JPanel buttonPanel = ComponentFactory.instance.createPanel(rbTableLayout);
        buttonPanel.add(globalChangesRadioButton, "0,0");
        buttonPanel.add(localChangesRadioButton, "0,1");
        // The reset button spans both rows of the second column. The first column fills the
        // remaining width with the two radio buttons.
        buttonPanel.add(resetButton, "1,0,1,1");

        final JPanel panel = ComponentFactory.instance.createPanel(new BorderLayout(0, DEFAULT_MARGIN));
        panel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("OverlayStatisticsDisplayPanel.SynchronizationOptions.Title")));
        panel.add(ComponentFactory.instance.createLabel(text.toString()), BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Applies the choice to every syncable overlay of the view at index, then enables reset
     * exactly when at least one view is local.
     */
    void updateSynchronizationState(int index, boolean isLocalChange) {
        isLocalChangeEnabled[index] = isLocalChange;

        for (SyncablePresentationObject po : vd.getVis(index).getView().getOverlays(SyncablePresentationObject.class)) {
            if (isLocalChange) {
                po.suspendSynchronization();
            } else {
                po.activateSynchronization();
            }
        }

        resetButton.setEnabled(isLocalChangeEnabled());
    }

    private boolean isLocalChangeEnabled() {
        for (boolean isLocalChange : isLocalChangeEnabled) {
            if (isLocalChange) {
                return true;
            }
        }
        return false;
    }

    void cleanUp() {
        vd.getScrollBar().removeAdjustmentListener(this);
    }

    /**
     * Enables or disables the display and each of its views together. The dialog calls this on tab
     * changes.
     */
    void setShown(boolean isDisplayShown) {
        vd.setEnabled(isDisplayShown);
        for (Vis2 vis : vd.getVisViews()) {
            vis.setEnabled(isDisplayShown);
        }
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Only the button selection is updated, and no synchronization change is made. For
        // example, moving to view 2 whose flag is true selects the local button.
        if (isLocalChangeEnabled[e.getValue()]) {
            localChangesRadioButton.setSelected(true);
        } else {
            globalChangesRadioButton.setSelected(true);
        }
    }

    private class SynchronizationAction extends AbstractAction {

        private final boolean isLocalSwitch;

        /**
         * Builds message keys such as
         * "OverlayStatisticsDisplayPanel.SynchronizationAction.Local.Name" and the matching
         * ".ToolTip" key.
         */
        SynchronizationAction(boolean isLocalSwitch) {
            this.isLocalSwitch = isLocalSwitch;
            StringBuilder propertyKeyPrefix = new StringBuilder();
            propertyKeyPrefix.append("OverlayStatisticsDisplayPanel.SynchronizationAction.");
            if (isLocalSwitch) {
                propertyKeyPrefix.append("Local");
            } else {
                propertyKeyPrefix.append("Global");
            }
            propertyKeyPrefix.append('.');
            putValue(NAME, Messages.getString(propertyKeyPrefix.toString() + "Name"));
            putValue(SHORT_DESCRIPTION, Messages.getString(propertyKeyPrefix.toString() + "ToolTip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final int index = vd.getNavigPos();
            updateSynchronizationState(index, isLocalSwitch);

            // Only a switch back to global repaints the view, so it shows the overlays again in
            // their synchronized state. A switch to local changes nothing visible yet.
            if (!isLocalSwitch) {
                View view = vd.getVis(index).getView();
                view.invalidate();
                view.repaint();
            }
        }
    }

    private class ResetAllAction extends AbstractAction {

        ResetAllAction() {
            super(Messages.getString("OverlayStatisticsDisplayPanel.ResetAllAction.Name"));
            putValue(SHORT_DESCRIPTION, Messages.getString("OverlayStatisticsDisplayPanel.ResetAllAction.ToolTip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clears every flag. The last call therefore disables the reset button. After that,
            // the global button is selected and all views are repainted.
            for (int index = 0; index < vd.getVisCount(); ++index) {
                updateSynchronizationState(index, false);
            }

            globalChangesRadioButton.setSelected(true);

            for (Vis2 vis : vd.getVisViews()) {
                View view = vis.getView();
                view.invalidate();
                view.repaint();
            }
        }
    }

}
