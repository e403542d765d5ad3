/*
 * A non-modal dialog that holds two tabs: the display panel at index 0 and the chart panel at
 * index 1. The tab change listener enables the display's views only while the display tab is
 * selected, so their interaction is off while the chart tab is showing. cleanUp passes release on
 * to both panels and has to be called from outside, since the dialog never calls it itself.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.util.ContextSensitiveHelpUtilities;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Non-modal dialog showing the display and chart pane.
 */
class OverlayStatisticsDialog extends StandardDialog implements ChangeListener {

    private final OverlayStatisticsDisplayPanel displayPanel;
    private final OverlayStatisticsChartPanel statisticsChartPanel;

    OverlayStatisticsDialog(VisDisplay2 vd, OverlayStatisticsChartPanel statisticsChartPanel) {
        super(JVision2.getMainFrame(), Messages.getString("OverlayStatisticsDialog.Title"));
        setModal(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The display panel is created here from the given display, while the chart panel comes in
        // already built so its copy callbacks can start before the dialog exists.
        displayPanel = new OverlayStatisticsDisplayPanel(vd);
        this.statisticsChartPanel = statisticsChartPanel;
        JTabbedPane pane = ComponentFactory.instance.createTabbedPane();
        pane.addTab(Messages.getString("OverlayStatisticsDialog.DisplayPanel.Title"), displayPanel);
        pane.addTab(Messages.getString("OverlayStatisticsDialog.ChartPanel.Title"), this.statisticsChartPanel.getUI());
        pane.addChangeListener(this);
        setContent(pane);
        setSize(GUI.getScaledDiagnosticDimension(580, 668));
        setMinimumSize(GUI.getScaledDiagnosticDimension(320, 360));
        ContextSensitiveHelpUtilities.setRelevantHelpTopicId(pane, ContextSensitiveHelpUtilities.HelpTopic.OVERLAY_STATISTICS);
    }

    protected void cleanUp() {
        displayPanel.cleanUp();
        statisticsChartPanel.cleanUp();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JTabbedPane pane = (JTabbedPane) e.getSource();
        // Index 0 is the display tab, added first above.
        displayPanel.setShown(pane.getSelectedIndex() == 0);
    }
}
