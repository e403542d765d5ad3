/*
 * Supplies the reset-views data action. The base class receives key code B, and each scope and
 * provider pair gets a ResetAction that adds the reset icon, its caption and tooltip, and a
 * Backspace default shortcut with modifier value 2.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;

import java.awt.event.KeyEvent;

/**
 * Data action to reset the views.
 */
public class ResetAllDataAction extends AbstractResetDataAction {

    public static final String ID = "RESET_DISPLAY";

    public ResetAllDataAction() {
        super(KeyEvent.VK_B);
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new ResetAction(scope, dataProvider);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * No perform is defined here, so the reset work is inherited, and this class only sets icon,
     * caption, tooltip and shortcut.
     */
    private class ResetAction extends AbstractResetAction {
        public ResetAction(PDataScope scope, PDataProvider dataProvider) {
            super("reset.svg", scope, dataProvider);
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_MAIN_VIS_RESET");
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            return new KeyShortcut(KeyEvent.VK_BACK_SPACE, 2);
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("CustomActions2.reset.ToolTip");
        }
    }
}
