/*
 * Toolbar action in the hangings group that calls DataSelectionManager.reHangup, shown with the
 * rehangup icon and bound to the H key by default.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * "re-hangup" action
 */

public class RehangupAction extends AbstractPAction {

    public static final String ID = "REHANGUP";

    public RehangupAction() {
        super("rehangup.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_HANGMAN_HANGUP");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_H);
    }

    @Override
    public String getGroupName() {
        return HANGINGS_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_HANGMAN_HANGUP_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        // The action always reports success, so any outcome inside reHangup is not reflected in
        // the return value.
        DataSelectionManager.getInstance().reHangup();
        return true;
    }
}
