/*
 * Shows an OK/Cancel message dialog around a worklist chooser panel from within the constructor,
 * then stores the option the user picked. Callers read the choice afterwards through
 * getDialogResult, getSelectedWorklistContexts or saveReplacementDataAndSession. When no hanging
 * session is given, the object registers itself as the dialog's option state callback, so OK is
 * enabled only while at least one worklist is selected. Each selection change in the panel calls
 * notifyListener so that state is checked again.
 */
package com.renvorio.pacs.impaxee.sessions.gui;

import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WorklistChooser extends MessageDialog.AbstractOptionStateCallback {

    /**
     * Holds CANCEL_OPTION only until the constructor stores the option the dialog returned.
     */
    private String dialogResult = "CANCEL_OPTION"; //$NON-NLS-1$
    private ImageAreaWorklistChooserPanel chooserPanel;

    /**
     * @param hangingSession
     *            passed as null, when the dialog is used instead of directly saving the session to worklists - just to
     *            choose one or more of the listed worklists; the OK option is then only enabled while a worklist is selected
     */
    public WorklistChooser(Component parent, List<IWorklistContext> worklistContexts, IHangingSession hangingSession) {
        this.chooserPanel = new ImageAreaWorklistChooserPanel(worklistContexts,
                                                              hangingSession,
                                                              Config.impaxee.jvision.DIALOGS.RememberLastUsedWorklist.get());
        this.chooserPanel.addWorklistSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent selE) {
                notifyListener();
            }
        });

        MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(),
                                                              Messages.getString("WorklistChooserDlg.Title"), //$NON-NLS-1$
                                                              this.chooserPanel,
                                                              true,
                                                              MessageDialog.PLAIN_TYPE,
                                                              "OK_CANCEL_OPTION", //$NON-NLS-1$
                                                              false,
                                                              ComponentFactory.instance);
        // With a session supplied, no callback is registered, so OK is not tied to the selection.
        if (hangingSession == null) dlg.setOptionStateCallback(this);

        dlg.showCenteredInOwner();

        this.dialogResult = dlg.getSelectedOption();
    }

    /**
     * Needs a chooser built with a hanging session; the panel's save asserts that one is present.
     */
    public boolean saveReplacementDataAndSession() {
        return this.chooserPanel.saveReplacementDataAndSession();
    }

    public Collection<IWorklistContext> getSelectedWorklistContexts() {
        return this.chooserPanel.getUpdatedWorklistContexts();
    }

    public String getDialogResult() {
        return this.dialogResult;
    }

    @Override
    public boolean isOptionEnabled(String option) {
        if ("OK_OPTION".equals(option)) { //$NON-NLS-1$
            Collection<IWorklistContext> selCtxs = this.getSelectedWorklistContexts();
            return selCtxs != null && !selCtxs.isEmpty();
        }

        return true;
    }
}
