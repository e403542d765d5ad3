/*
 * Supplies the menu action that creates a secondary capture. Each data scope gets an inner action
 * with a scope-specific caption, and only the current-image scope carries a default shortcut.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class CreateSecondaryCaptureDataAction extends AbstractSecondaryCaptureDataAction {

    public static final String SECONDARY_CAPTURE_OF_SELECTED_IMAGES = "SELECTED_IMAGES_SECONDARYCAPTURE"; //$NON-NLS-1$
    public static final String ID = "CREATE_SECONDARY_CAPTURE"; //$NON-NLS-1$
    
    public CreateSecondaryCaptureDataAction() {
        // Passes false to the shared base, the opposite of the append variant.
        super(false);
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new CreateSecondaryCaptureAction(scope);
    }

    @Override
    public String getID() {
        return ID;
    }
    
    private class CreateSecondaryCaptureAction extends AbstractSecondaryCaptureAction {
        
        public CreateSecondaryCaptureAction(PDataScope scope) {
            super(scope);
        }

        @Override
        public String getCaption() {
            if (scope == PDataScope.SelectedImages) {
                // The selected-images caption key is exposed as a public constant; other scopes
                // use the generic view caption.
                return Messages.getString(SECONDARY_CAPTURE_OF_SELECTED_IMAGES);
            }
            return Messages.getString("ACTION_VIEW_SECONDARY_CAPTURE");
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            // Shift+Space is the default only for the current image; returning null leaves every
            // other scope without a default shortcut.
            if (scope == PDataScope.CurrentImage) {
                return new KeyShortcut(KeyEvent.VK_SPACE, InputEvent.SHIFT_MASK);
            }
            return null;
        }
       
    }
}
