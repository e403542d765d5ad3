/*
 * Provides a general action, bound to the O key, that toggles picture-in-picture on the image view
 * of the current image. It does nothing when there is no current image or when that image's view
 * is not an ImgView2.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Toggles the Picture in Picture Display of the current image view.
 */
public class TogglePictureInPictureAction extends AbstractPAction {
    public static final String ID = "TOGGLE_PICTURE_IN_PICTURE";

    public TogglePictureInPictureAction() {
        super("pip_overview.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_TOGGLE_PICTURE_IN_PICTURE");
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_O);
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_TOGGLE_PICTURE_IN_PICTURE_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        // The action is reported as performed, and true is returned, even when no suitable view
        // exists.
        notifyActionPerformed();
        ImgView2 imgView = getView();
        if(imgView != null) {
            imgView.togglePictureInPicture();
        }
        return true;
    }

    protected ImgView2 getView() {
        // Null here, or a view of another type, leads to null, which perform treats as nothing to
        // toggle.
        VisData vis = AbstractPDataAction.getCurrentImage();
        if(vis == null) {
            return null;
        }

        View v = vis.getView();
        return v instanceof ImgView2 ?
                (ImgView2) v :
                null;
    }
}
