/*
 * Shows every loaded patient as a PatLabel on a panel with no layout manager, placed by hand
 * either in one column or in a wrapped grid, depending on the main frame's palette orientation.
 * The patients list holds the display order and mirrors the DataManager's patient representations.
 * An inner listener, registered with the DataManager at construction, adds, removes or re-sorts
 * labels and then calls updatePatients. updatePatients rebuilds the list from the DataManager when
 * the counts differ, re-adds all labels and relays out the enclosing tab pane. selectedPat tracks
 * the one highlighted label.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IPatientData;
import com.dordarex.jvision.main.JVision2;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class PatScrollPane extends JScrollPane
{
    private static final long serialVersionUID = -5360468395635131678L;

    /**
     * Before scaling, a row is 20 high, a grid cell is 250 wide and a column row is 600 wide; all
     * are scaled for the display.
     */
    private static final int rowHeight = GUI.getScaledDiagnosticInt(20);
    private static final int patientWidth = GUI.getScaledDiagnosticInt(250);
    private static final int rowWidth = GUI.getScaledDiagnosticInt(600);

    private JPanel panel = null;
    /**
     * List order is display order; patientsSorted reorders it in place.
     */
    private List<PatLabel> patients = new ArrayList<PatLabel>();
    /**
     * The currently highlighted label; null until a patient is first matched.
     */
    private PatLabel selectedPat;
    private PatientUpdatingDataManagerListener listener;
    private final DisplaySetPanel displaySetPanel;

    PatScrollPane(DisplaySetPanel displaySetPanel)
    {
        this.displaySetPanel = displaySetPanel;
        this.listener = new PatientUpdatingDataManagerListener();
        // Each vertical scroll step, by arrow or by block, moves exactly one row.
        getHorizontalScrollBar().setUnitIncrement(10);
        getVerticalScrollBar().setUnitIncrement(rowHeight);
        getHorizontalScrollBar().setBlockIncrement(10);
        getVerticalScrollBar().setBlockIncrement(rowHeight);

        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        // This runs before the panel exists, which is possible because addPatients only fills the
        // list.
        this.addPatients();

        panel = new JPanel();
        // With no layout manager, the layout methods position each label through setBounds and set
        // the panel's preferred size themselves, so the viewport knows how far to scroll.
        panel.setLayout(null);
        getViewport().add(panel);
        // Registered last because its callbacks call updatePatients, which uses panel; events
        // arriving before panel is set would fail.
        DataManager.getInstance().addListener(listener);
    }

    /**
     * Matches with equals and returns null when no label matches.
     */
    private PatLabel getPatLabel(IPatientRepresentation pr)
    {
        for (PatLabel pl : patients)
        {
            if (pl.getPatient().equals(pr))
            {
                return pl;
            }
        }
        return null;
    }

    /**
     * Deselects the old label first, then searches by identity (==), unlike getPatLabel. If
     * nothing matches, selectedPat stays the previous label and that label is marked selected
     * again.
     */
    void selectedPatientChanged(IPatientRepresentation patient)
    {
        if (this.selectedPat != null)
            this.selectedPat.setSelected(false);

        for (PatLabel el : patients)
        {
            if (el.patientRepresentation == patient)
            {
                this.selectedPat = el;
                break;
            }
        }

        if (this.selectedPat != null)
            this.selectedPat.setSelected(true);
    }

    public synchronized void updatePatients()
    {
        // A count mismatch throws away every label and recreates them from the DataManager's
        // current representations.
        if (patients.size() != DataManager.getInstance().getPatientCount())
        {
            ALogger.getLogger(PatScrollPane.class).warn("Inconsistency detected, resetting");
            patients.clear();
            addPatients();
        }

        // Every label is taken off the panel; setLayout adds them back in list order.
        panel.removeAll();
        setLayout();

        // Walks two parents up to the enclosing DisplaySetPanel so that its tab pane picks up this
        // pane's new size.
        if (getParent() != null && getParent().getParent() != null && ((DisplaySetPanel) getParent().getParent()).getTabPane() != null)
        {
            ((DisplaySetPanel) getParent().getParent()).getTabPane().doLayout();
            ((DisplaySetPanel) getParent().getParent()).getTabPane().validate();
            ((DisplaySetPanel) getParent().getParent()).getTabPane().repaint();
        }
    }

    private void addPatients()
    {
        for (IPatientRepresentation pr: DataManager.getInstance().getPatientRepresentations())
        {
            this.patients.add(new PatLabel(displaySetPanel, pr));
        }
    }

    private void layoutVertical(int rw)
    {
        // For example, 3 patients at the unscaled row height of 20 give a preferred height of 60.
        panel.setPreferredSize(new Dimension(rw, rowHeight * patients.size()));

        int curY = 0;
        for (PatLabel pat: patients)
        {
            if (pat == null)
                continue;

            pat.setText(formatPatientName(pat.getPatient()));
            pat.setBounds(0, curY, rowWidth, rowHeight);
            curY += rowHeight;
            panel.add(pat);
        }
    }

    /**
     * Positions are recomputed on every Swing layout, so the horizontal grid rewraps when the
     * width changes.
     */
    @Override
    public void doLayout()
    {
        setLayout();
        super.doLayout();
    }

    private void setLayout()
    {
        if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal())
        {
            layoutHorizontal();
        }
        else
        {
            layoutVertical(rowWidth);
        }
    }

    private void layoutHorizontal()
    {
        // Before the pane has a width, nothing is placed; labels removed by updatePatients stay
        // off the panel until a later layout sees a positive width.
        if (getWidth() <= 0)
        {
            return;
        }

        int lineCount = 0;
        int width = getWidth();
        // Example, unscaled: a width of 600 divided by 250 gives 2 per line; 5 patients give 5/2 =
        // 2 lines plus 1 for the remainder, so 3 lines and a height of (20+5)*3 = 75. Narrower
        // than one cell, patientsPerLine is 0, lineCount stays 0, and the loop below never wraps,
        // so every label sits on the first row.
        int patientsPerLine = width / patientWidth;
        if (patientsPerLine > 0)
        {
            if (patients.size() > 0)
                lineCount = patients.size() / patientsPerLine;
            if ((patients.size() % patientsPerLine) != 0)
                lineCount++;
        }
        panel.setPreferredSize(new Dimension(100, (rowHeight + 5) * lineCount));
        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);

        int curY = 0;
        int curX = 0;
        int patientInLine = 0;
        for (PatLabel pat: patients)
        {
            if (pat == null)
                continue;

            pat.setText(formatPatientName(pat.getPatient()));
            pat.setBounds(curX, curY, patientWidth, rowHeight);
            // After patientsPerLine labels, the next label starts at x 0 one row (plus a gap of 5)
            // lower.
            if (++patientInLine == patientsPerLine)
            {
                curY += rowHeight + 5;
                curX = 0;
                patientInLine = 0;
            }
            else
            {
                curX += patientWidth;
            }
            panel.add(pat);
        }
    }

    /**
     * Any exception, including one from a null patient or missing patient data, yields the literal
     * "UNAVAILABLE"; PatLabelPopup relies on this too.
     */
    static String formatPatientName(IPatientRepresentation patient)
    {
        try
        {
            return PersonNameUtilities.personNameToHRReverseShort(patient.getPatientData().getPatientName());
        }
        catch (Exception e)
        {
            return "UNAVAILABLE";
        }
    }

    /**
     * Each callback changes the patients list first and then calls updatePatients, which rebuilds
     * the panel contents.
     */
    private class PatientUpdatingDataManagerListener extends DataManagerListenerAdapter
    {
        @Override
        public void patientAdded(IPatientRepresentation pr)
        {
            // Representations without patient data get no label, which can later make the list's
            // count differ from the DataManager's and trigger a rebuild.
            if (pr == null || pr.getPatientData() == null)
            {
                return;
            }

            PatLabel pl = new PatLabel(displaySetPanel, pr);
            patients.add(pl);
            updatePatients();
        }

        @Override
        public void patientRemoved(IPatientRepresentation pd, boolean receivedFromOutside)
        {
            PatLabel pl = getPatLabel(pd);
            // When getPatLabel finds nothing it returns null, and removing null leaves a list
            // without nulls unchanged.
            patients.remove(pl);
            updatePatients();
        }

        @Override
        public void patientsSorted(Comparator<IPatientData> comparator)
        {
            // The comparator given for patient data is adapted to labels; Collections.sort is
            // stable, so equal patients keep their relative order.
            Collections.sort(patients, (o1, o2) -> comparator.compare(o1.getPatient().getPatientData(), o2.getPatient().getPatientData()));
            updatePatients();
        }
    }
}
