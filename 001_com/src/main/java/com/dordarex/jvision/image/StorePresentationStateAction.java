/*
 * Action that saves the ROIs of the selected images as presentation states. It is offered only
 * with the save permission and a storage license, and it is enabled only when a current display
 * exists whose plugin is not aggregating. perform stores the states and then refreshes that
 * display's presentation-state status.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.vis.PresentationStateStorePanel;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

public class StorePresentationStateAction extends AbstractPAction {

    public static final String ID = "STORE_PRESENTATION_STATE";
    
    @Override
    public String getCaption() {
        return Messages.getString("ACTION_STORE_ROIS_AS_PRESENTATION_STATES");
    }

    @Override
    public String getGroupName() {
        return WORKFLOW_HANDLING_GROUP;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        // The default shortcut is Shift+S.
        return new KeyShortcut(KeyEvent.VK_S, KeyEvent.SHIFT_MASK);
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public boolean isAvailable() {
        // Both the permission check and the license check must pass; failing either one hides the
        // action.
        return Permissions.getInstance().isAllowed("ImageArea/AllowedToSavePresentationStates") 
                && StorageLicense.canStorePR();
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    protected boolean isEnabledImpl() {
        VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
        return display != null && !display.getData().getDisplayPlugin().isAggregating();
    }
    
    /**
     * Works on the selected images, not just the current one; an empty selection shows an info
     * message and opens no dialog.
     */
    private void storeROIsAsPresentationState() {
        final List<VisData> visData = AbstractPDataAction.getVisDatas(PDataScope.SelectedImages);
        if (visData.isEmpty()) {
            Message.info(Messages.getString("VISPOPUP_NO_SELECTED_IMAGES"));
            return;
        }
        
        // Under automated tests, the panel saves directly instead of showing the dialog, so no
        // user input is needed.
        if (Product.isRunningAutoTests()) {
            final PresentationStateStorePanel panel = new PresentationStateStorePanel(visData);
            panel.save(false);
        } else {
            PresentationStateStorePanel.createDialog(visData).setVisible(true);
        }
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        
        storeROIsAsPresentationState();
        // The display is looked up again after storing, and its presentation-state status is
        // updated only if one is current.
        VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
        if (display != null) {
            display.updatePSState();
        }
        // Returns true even when nothing was selected and only the info message appeared.
        return true;
    }

}
