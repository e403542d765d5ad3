/*
 * Menu action that captures the full screen as a secondary capture. It is offered only outside the
 * CD viewer and when the storage license allows secondary captures. It is enabled only while the
 * current patient's query attributes report the not-merged status.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.SeqFactory;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.StorageLicense;

import java.awt.Component;

public class FullScreenSecondaryCaptureAction extends AbstractPAction {

    public static final String ID = "FULL_SCREEN_CAPTURE";
    
    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return PAction.WORKFLOW_HANDLING_GROUP;
    }

    @Override
    public String getCaption() {
        return Messages.getString("FullScreenCapture");
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("FullScreenCapture.Tooltip");
    }

    @Override
    public boolean isAvailable() {
        return !Product.isCDViewer() && StorageLicense.canStoreSC();
    }
    
    @Override
    public boolean isUpdatingListeners() {
        return false;
    }
    
    /**
     * The null check must stay first: the && short-circuit stops before the second
     * getCurrentPatient call is dereferenced through its patient data and query object.
     */
    @Override
    protected boolean isEnabledImpl() {
        // Enabled only for a patient that is not merged; disabled if there is no current patient.
        return DataSelectionManager.getInstance().getCurrentPatient() != null &&
                PatientMergeUtilities.PatientMergeStatus.NotMerged ==
                (PatientMergeUtilities.getPatientMergeStatus(
                        DataSelectionManager.getInstance().getCurrentPatient().getPatientData().getQueryObject().getAttributes()));
    }
    
    @Override
    public boolean perform(Component uiComponent) {
        // Notifies listeners first, then captures the views in full-screen mode with a null first
        // argument, and always reports success.
        notifyActionPerformed();
        SeqFactory.captureViews(null, SeqFactory.SCType.FullScreen);
        return true;
    }
}
