/*
 * Toolbar toggle that collects sessions while it is on and, when switched off, gathers one session
 * per loaded patient and offers to save them all into chosen worklists. The on/off state is a
 * static flag seeded from configuration, so every instance and the static isActivated check share
 * one value. Switching off builds a fresh session for the current patient, takes the temporary
 * session of each other patient, and opens a dialog whose worklist choices come from the first
 * collected session. Confirming saves every collected session into the same selected worklists.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.sessions.gui.ImageAreaWorklistChooserPanel;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class StoreTemporarySessions extends SelectablePAction {
    public static final String ID = "StoreTemporarySessions";
    /**
     * Static and read from configuration once, when the class loads; toggling changes only this
     * field, and nothing here writes it back.
     */
    private static boolean selected = Config.impaxee.jvision.MAIN.CollectSessions.get();

    public static boolean isActivated() {
        return selected;
    }

    public StoreTemporarySessions() {
        super("session_cumulative.svg");
    }

    public String getID() {
        return ID;
    }

    public boolean perform(Component uiComponent) {
        // Collection is refused during multi-patient compare: the flag is left unchanged,
        // forcedSelectionChanged makes listeners re-read the unchanged state, and false reports
        // that nothing was done.
        if (DataSelectionManager.getInstance().isMultiPatientCompareActive()) {
            ALogger.getLogger(StoreTemporarySessions.class).info("No Session collection with multi-patient compare");
            forcedSelectionChanged();
            return false;
        }

        // The flag flips before any sessions are gathered, so the action stays switched off even
        // when the collection below finds no sessions.
        selected = !selected;
        fireSelectionChanged();
        // Only the transition from on to off gathers sessions; switching on just flips the flag
        // and returns true.
        if (!isSelected()) {
            notifyActionPerformed();
            List<Session> sessions = new ArrayList<Session>();
            for (IPatientRepresentation patient : DataManager.getInstance().getPatientRepresentations()) {
                if (DataSelectionManager.getInstance().getCurrentPatient() == patient) {
                    // the current "selected" patient is accepted regardless if
                    // there is a temp session - we need a session name!
                    Session session = new Session(HangingUtil.createSessionName(), patient, new Date(), false);
                    // The fresh session gets a new snapshot from its own snapshot model, inserted
                    // at index 0.
                    AbstractSnapshotRuntime snap = session.getSnapshotModel().newInstance();
                    session.getSnapshotModel().insertAt(0, snap);
                    sessions.add(session);
                } else {
                    // Other patients contribute only if removeTemporarySession returns a session;
                    // null means none, and the patient is skipped.
                    Session session = patient.removeTemporarySession();
                    if (session != null) {
                        sessions.add(session);
                    }
                }
            }

            // With no sessions no dialog opens, which also guarantees that the dialog's
            // sessions.get(0) finds an element.
            if (sessions.isEmpty()) {
                return false;
            }

            NewSessionDialog dlg = new NewSessionDialog(JVision2.getMainFrame(), sessions);
            dlg.setVisible(true);
        }
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getGroupName() {
        return HANGINGS_GROUP;
    }

    public String getCaption() {
        return Messages.getString("StoreTemporarySessions.ActionStoreAccumulatedSessions"); //$NON-NLS-1$
    }

    public String getToolTipText() {
        return getCaption();
    }

    /**
     * The worklists offered come from the first session only, but the choice is applied to every
     * session in the list.
     */
    private static class NewSessionDialog extends StandardDialog {
        private NewSessionPanel newSessionPanel;
        private List<Session> sessions;

        public NewSessionDialog(Frame parent, List<Session> sessions) {
            super(parent, Messages.getString("StoreTemporarySessions.StoreAccumulatedSessionDialogTitle")); //$NON-NLS-1$
            this.sessions = sessions;
            addOKButton(new OKAction());
            addCancelButton(new CancelAction());
            newSessionPanel = new NewSessionPanel(sessions.get(0).getUserAndScheduledWorklistContexts());
            setContent(newSessionPanel);

            pack();
            initLocation();
        }

        private class OKAction extends AbstractAction {
            public OKAction() {
                super(""); //$NON-NLS-1$

                putValue(Action.SHORT_DESCRIPTION, Messages.getString("NewSessionDialog.OKToolTip")); //$NON-NLS-1$
            }

            public void actionPerformed(ActionEvent e) {
                // Saving proceeds only if the chooser panel accepts the chosen worklists;
                // otherwise the dialog stays open and nothing is saved.
                if (newSessionPanel.checkSavingIntoSelectedWorklists()) {
                    setDialogResult(0);
                    // Every collected session, including the new one for the current patient, is
                    // saved into the same worklist selection.
                    for (Session el : sessions) {
                        el.saveReplacementDataAndSession(newSessionPanel.getSelectedWorklists());
                    }
                    setVisible(false);
                }
            }
        }

        private class CancelAction extends AbstractAction {
            public CancelAction() {
                super(""); //$NON-NLS-1$

                putValue(Action.SHORT_DESCRIPTION, Messages.getString("NewSessionDialog.CancelToolTip")); //$NON-NLS-1$
            }

            /**
             * Cancel only hides the dialog, and none of the collected sessions is saved.
             */
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        }
    }

    private static class NewSessionPanel extends JPanel {
        private ImageAreaWorklistChooserPanel worklistChooserPanel;
        private JPanel createSessionPanel;
        private JPanel contentPanel;

        private List<IWorklistContext> selectableWorklists;

        public NewSessionPanel(List<IWorklistContext> selectableWorklists) {
            this.selectableWorklists = selectableWorklists;

            init();
        }

        public boolean checkSavingIntoSelectedWorklists() {
            // Checks the chooser's current contexts; getSelectedWorklists asks the chooser again,
            // so each call reflects the selection at that moment.
            return worklistChooserPanel.checkSavingIntoWorklists(worklistChooserPanel.getUpdatedWorklistContexts());
        }

        public Collection<IWorklistContext> getSelectedWorklists() {
            return worklistChooserPanel.getUpdatedWorklistContexts();
        }

        private void init() {
            setLayout(new BorderLayout(5, 5));
            setBorder(SwingUtilities2.createEmptyBorder(5));

            JPanel panelTop = new JPanel();

            worklistChooserPanel = new ImageAreaWorklistChooserPanel(selectableWorklists, null);

            createSessionPanel = new JPanel(new BorderLayout());
            createSessionPanel.add(worklistChooserPanel, BorderLayout.CENTER);

            contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(createSessionPanel);

            add(panelTop, BorderLayout.NORTH);
            add(contentPanel, BorderLayout.CENTER);
        }

    }
}
