/*
 * Builds the chart tab of the overlay statistics dialog once every expected overlay copy has been
 * reported. The tab starts as a busy pane. Each onPresentationObjectCopied call counts down the
 * number of copies still expected, and the call that reaches zero builds the options panel, the
 * chart and the two buttons, then switches the pane to show them. The option controls and buttons
 * act on the shared lineChart field, and they are enabled only while the chart reports its data as
 * consistent. cleanUp releases the chart and stops a later countdown from building it again.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.impl.BusyLayeredPane;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.IPresentationObjectCopyListener;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.util.message.Message;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Holds the UI parts of the overlay statistics chart panel (of the overlay
 * statistics dialog).
 */
class OverlayStatisticsChartPanel implements IPresentationObjectCopyListener {

    /**
     * Used unscaled for the button panel border, which ComponentFactory receives as is; the scaled
     * copy below sets the gap between the two buttons.
     */
    private static final int UNSCALED_PADDING = 10;
    private static final int SCALED_PADDING = ComponentFactory.instance.scaleInt(UNSCALED_PADDING);

    private final View view;
    /**
     * Starts at the expected overlay count and is counted down once per copy callback. Being
     * atomic, exactly one decrement lands on zero even if callbacks arrive on several threads.
     */
    private final AtomicInteger remainingOverlaysToBeCopied;
    private final JPanel statisticsChartPanel;
    private final BusyLayeredPane chartPane;
    private final JButton createSCBtn;
    private final JButton copyToClipboardBtn;

    private OverlayStatisticsChart lineChart;
    /**
     * Volatile so that a cleanUp on one thread is seen by a countdown finishing on another, which
     * then skips building the chart.
     */
    private volatile boolean isCleanedUp;

    /**
     * When the save action starts disabled (it is disabled in the CD viewer), the first button
     * gets an action that only closes the dialog, labelled with the "Ok" message. The pane shows
     * its busy state until the chart is built.
     */
    OverlayStatisticsChartPanel(View view, int expectedOverlayCount) {
        AbstractAction saveAction = new SaveAction();
        if (!saveAction.isEnabled()) {
            saveAction = new CloseAction();
        }
        this.view = view;
        remainingOverlaysToBeCopied = new AtomicInteger(expectedOverlayCount);
        statisticsChartPanel = ComponentFactory.instance.createPanel(new BorderLayout());
        createSCBtn = ComponentFactory.instance.createButton(saveAction);
        copyToClipboardBtn = ComponentFactory.instance.createButton(Messages.getString("OverlayStatisticsDialog.CopyData"));

        chartPane = new BusyLayeredPane(statisticsChartPanel);
        chartPane.setState(BusyLayeredPane.State.BUSY);
        chartPane.setOpaque(false);
    }

    Component getUI() {
        return chartPane;
    }

    /**
     * Does nothing before the chart exists. Afterwards both buttons follow the chart's
     * consistency, so saving or copying is blocked while the chart reports itself inconsistent.
     */
    void updateButtonStates() {
        if (lineChart != null) {
            createSCBtn.setEnabled(!lineChart.isInconsistent());
            copyToClipboardBtn.setEnabled(!lineChart.isInconsistent());
        }
    }

    /**
     * Must run only after lineChart is set: the listeners dereference it, and the doClick below
     * fires the absolute-value listener immediately.
     */
    private JPanel createOptionsPanel() {
        final JLabel intensityUnit = ComponentFactory.instance.createLabel(Messages.getString("OverlayStatisticsDialog.IntensityUnit"));
        final JRadioButton relativeValuesRb = ComponentFactory.instance.createRadioButton(Messages.getString("OverlayStatisticsDialog.Relative"));
        final JRadioButton absoluteValuesRb = ComponentFactory.instance.createRadioButton(Messages.getString("OverlayStatisticsDialog.Absolute"));
        final JCheckBox includeOwnerCheckBox = ComponentFactory.instance.createCheckBox(Messages.getString("OverlayStatisticsDialog.IncludeSelectedSeries"));
        final String msg = Messages.getString("OverlayStatisticsDialog.SetReferenceValue");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html>");
        // The regex turns each newline in the message into a line break, so a multi-line text
        // still wraps inside an HTML JLabel.
        stringBuilder.append(msg.replaceAll("\\n", "<br>"));
        stringBuilder.append("</html>");
        final JLabel setReferenceValueLb = ComponentFactory.instance.createLabel(stringBuilder.toString());
        setReferenceValueLb.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        relativeValuesRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The two radio buttons drive one flag from opposite sides: relative selected
                // means relative, and absolute selected means not relative. Each change rechecks
                // the button states because the chart's consistency can depend on the options.
                lineChart.setRelative(relativeValuesRb.isSelected());
                updateButtonStates();
            }
        });

        absoluteValuesRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lineChart.setRelative(!absoluteValuesRb.isSelected());
                updateButtonStates();
            }
        });

        includeOwnerCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lineChart.includeOwner(includeOwnerCheckBox.isSelected());
                updateButtonStates();
            }
        });

        copyToClipboardBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lineChart.copyToClipboard();
            }
        });

        final TableLayout rbTableLayout = new TableLayout(new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED},
                new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED});
        rbTableLayout.setHGap(15);
        final TableLayout optionsTableLayout = new TableLayout(new double[]{TableLayout.PREFERRED},
                new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED});
        // The click runs the absolute listener, so the chart starts in absolute mode and the
        // button states are refreshed. The owner check box starts selected, but no listener fires,
        // so the chart's owner setting is not changed here.
        absoluteValuesRb.doClick();
        absoluteValuesRb.setSelected(true);
        includeOwnerCheckBox.setSelected(true);

        final JPanel rbPanel = ComponentFactory.instance.createPanel(rbTableLayout);
        rbPanel.setOpaque(false);
        rbPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        // Intensity unit label in column 0 of row 0, relative in column 1 of row 0, and absolute
        // in column 1 of row 1.
        rbPanel.add(intensityUnit, "0,0 ");
        rbPanel.add(relativeValuesRb, "1,0");
        rbPanel.add(absoluteValuesRb, "1,1");

        final JPanel optionsPanel = ComponentFactory.instance.createPanel(optionsTableLayout);
        optionsPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("OverlayStatisticsDialog.ChartOptions")));
        optionsPanel.add(setReferenceValueLb, "0,0");
        optionsPanel.add(rbPanel, "0,1");
        optionsPanel.add(includeOwnerCheckBox, "0,2");

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(relativeValuesRb);
        buttonGroup.add(absoluteValuesRb);

        return optionsPanel;
    }

    /**
     * For an expected count of 3, the third call decrements to 0 and builds the chart. A count
     * that starts at 0 or below never equals 0 after a decrement, so the chart is then never built
     * from here.
     */
    @Override
    public void onPresentationObjectCopied(PresentationObject copy) {
        if (remainingOverlaysToBeCopied.decrementAndGet() == 0) {
            initStatisticsChartPanel();
        }
    }

    private void initStatisticsChartPanel() {
        // The null check keeps the chart from being built twice, and the flag keeps a dialog that
        // is already cleaned up from building one.
        if (!isCleanedUp && lineChart == null) {
            lineChart = new OverlayStatisticsChart(view);
            final JPanel chartPanel = ComponentFactory.instance.createPanel(new BorderLayout());
            chartPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages
                    .getString("OverlayStatisticsDialog.Chart")));
            chartPanel.add(lineChart.getUI(), BorderLayout.CENTER);
            final JPanel buttonPanel = ComponentFactory.instance.createPanel(new GridLayout(1, 2, SCALED_PADDING, 0));
            buttonPanel.setBorder(ComponentFactory.instance.createEmptyBorder(UNSCALED_PADDING, UNSCALED_PADDING, 0, UNSCALED_PADDING));
            // Button states are set here from the new chart before the buttons are shown. The
            // options panel's simulated click refreshes them again.
            updateButtonStates();
            buttonPanel.add(createSCBtn);
            buttonPanel.add(copyToClipboardBtn);
            statisticsChartPanel.add(createOptionsPanel(), BorderLayout.NORTH);
            statisticsChartPanel.add(chartPanel, BorderLayout.CENTER);
            statisticsChartPanel.add(buttonPanel, BorderLayout.SOUTH);
            // Replaces the busy indicator with the finished panel.
            chartPane.setState(BusyLayeredPane.State.DATA);
            if (Product.isRunningAutoTests()) {
                createSecondaryCapture();
            }
        }
    }

    /**
     * Used only in automated test runs. It copies the data if allowed, then runs the first
     * button's action, which either saves and closes or only closes. When that button is disabled,
     * it logs the chart's inconsistency message and closes the dialog on a later event-queue turn.
     */
    private void createSecondaryCapture() {
        if (copyToClipboardBtn.isEnabled()) {
            copyToClipboardBtn.doClick();
        }
        if (createSCBtn.isEnabled()) {
            createSCBtn.doClick();
        } else {
            Message.info(lineChart.getInconsistencyMessage());
            EventQueue.invokeLater(OverlayStatisticsManager.INSTANCE::closeDialog);
        }
    }

    /**
     * Sets the flag before releasing the chart, so a countdown that finishes afterwards builds
     * nothing.
     */
    protected void cleanUp() {
        isCleanedUp = true;
        if (lineChart != null) {
            lineChart.cleanUp();
            lineChart = null;
        }
    }

    private class SaveAction extends AbstractAction {

        SaveAction() {
            super(Messages.getString("OverlayStatisticsDialog.SaveAsSecondaryCapture.Title"), IAIconFactory.DEFAULT_FACTORY
                    .loadIcon("seqlabel_secondarycapture.svg"));
            setEnabled(!Product.isCDViewer());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null result adds no series, but the dialog is closed either way. A non-null series
            // is put into the first empty display of the main frame.
            ISeriesData sd = lineChart.createSecondaryCapture();
            if (sd != null) {
                DataManager.getInstance().addSeriesToDisplay(Collections.singletonList(sd),
                        JVision2.getMainFrame().getFirstEmptyDisplay());
            }
            OverlayStatisticsManager.INSTANCE.closeDialog();
        }
    }

    private static class CloseAction extends AbstractAction {

        public CloseAction() {
            super(Messages.getString("Ok"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            OverlayStatisticsManager.INSTANCE.closeDialog();
        }
    }

}
