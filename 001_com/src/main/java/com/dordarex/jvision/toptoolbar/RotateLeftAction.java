/*
 * Rotates the views of the current display to the left by sending a rotate-left TEvent to that
 * display through TEventDispatch. Its default shortcut is the left arrow with modifier value 10,
 * the same modifier value that the right-rotation action pairs with the right arrow.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Action to rotate the views of the current display to the left.
 */

public class RotateLeftAction extends AbstractPAction {

    public static final String ID = "ROTATE_LEFT";

    public RotateLeftAction() {
        super("rotate_left.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_VIS_ROTATE_LEFT");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_LEFT, 10);
    }

    @Override
    public String getGroupName() {
        return IMAGE_DISPLAY_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_VIS_ROTATE_LEFT_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Notification comes first, so it fires even when no display is current.
        notifyActionPerformed();

        // event type 9: rotate left
        TEvent rotateEvent = new TEvent(TEvent.EVENTID_VISUAL_ROTATE_LEFT);
        // With no current display nothing is sent and the action reports failure.
        VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
        if (display == null)
            return false;

        // The event targets the whole display rather than a single view, with null and true passed
        // as the remaining arguments on every call.
        TEventDispatch.sendEvent(display, rotateEvent, null, true);
        return true;
    }
}
