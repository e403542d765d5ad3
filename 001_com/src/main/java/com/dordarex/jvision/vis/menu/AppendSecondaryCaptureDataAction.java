/*
 * Supplies the menu action that appends a secondary capture. For each data scope it builds an
 * inner action, and that action's caption depends on whether the scope is the selected images.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;

public class AppendSecondaryCaptureDataAction extends AbstractSecondaryCaptureDataAction {

    public static final String ID = "APPEND_SECONDARY_CAPTURE";
    
    public AppendSecondaryCaptureDataAction() {
        // Passes true to the shared base, where the create variant passes false.
        super(true);
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new AppendSecondaryCaptureAction(scope);
    }

    @Override
    public String getID() {
        return ID;
    }
    
    private class AppendSecondaryCaptureAction extends AbstractSecondaryCaptureAction {
       
        public AppendSecondaryCaptureAction(PDataScope scope) {
            super(scope);
        }

        @Override
        public String getCaption() {
            // The selected-images scope gets its own caption; every other scope falls back to the
            // generic append caption.
            if (scope == PDataScope.SelectedImages) {
                return Messages.getString("APPEND_SELECTED_IMAGES_SECONDARYCAPTURE");
            }
            return Messages.getString("APPEND_SECONDARYCAPTURE");
        }

    }
}
