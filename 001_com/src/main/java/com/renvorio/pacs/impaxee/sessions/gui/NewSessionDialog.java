package com.renvorio.pacs.impaxee.sessions.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.dordarex.gui.dialog.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Dialog to add a new hanging state to the patient.
 */
public class NewSessionDialog extends StandardDialog {

    /**
     * Panel to add a new session
     */
    private NewSessionPanel newSessionPanel;

    /**
     * Dialog constructor
     * @param parent parent frame
     * @param patientRepresentation patient representation of the current data
     */
    public NewSessionDialog(Frame parent, IPatientRepresentation patientRepresentation, boolean isMultiSnapshotSession) {
        // The buttons are added before the content so that pack sizes the finished dialog.
        super(parent, Messages.getString("NewSessionDialog.DialogTitle")); //$NON-NLS-1$

        this.addOKButton(new OKAction());
        this.addCancelButton(new CancelAction());

        this.newSessionPanel = new NewSessionPanel(patientRepresentation, isMultiSnapshotSession);
        this.setContent(this.newSessionPanel);
        pack();
        this.initLocation();
    }

    /**
     * Get new session
     * @return session
     */
    public Session getSession() {
        return this.newSessionPanel.getSession();
    }

    /**
     * Confirm creation of new session
     */
    public void confirmSessionCreation() {
        // Result 0 is set only when the hanging state was created, not when creation stops
        // because the name is empty.
        if (this.newSessionPanel.createPatientHangingState()) {
            setDialogResult(0);
        }
    }

    /**
     * OK button action
     */
    private class OKAction extends AbstractAction {
        public OKAction() {
            super(""); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, Messages.getString("NewSessionDialog.OKToolTip")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // If the user declines saving into the worklists, the dialog stays open and nothing is
            // created.
            if (NewSessionDialog.this.newSessionPanel.checkSavingIntoSelectedWorklists()) {
                confirmSessionCreation();
                // A failed name validation leaves the result unset and the dialog open.
                if (getDialogResult() == 0) {
                    setVisible(false);
                }
            }
        }
    }

    private class CancelAction extends AbstractAction {
        public CancelAction() {
            super(""); //$NON-NLS-1$
            putValue(SHORT_DESCRIPTION, Messages.getString("NewSessionDialog.CancelToolTip")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }
}
