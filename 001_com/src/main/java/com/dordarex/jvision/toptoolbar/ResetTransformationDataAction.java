/*
 * Supplies the reset-transformation data action, passing key code C to the base class and creating
 * one ResetTransformationAction per scope and provider.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;

import java.awt.event.KeyEvent;

/**
 * Data action to reset the transformation of the views.
 */
public class ResetTransformationDataAction extends AbstractResetDataAction {

    public static final String ID = "RESET_TRANSFORMATION";

    public ResetTransformationDataAction() {
        super(KeyEvent.VK_C);
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new ResetTransformationAction(scope, dataProvider);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Unlike ResetAllDataAction's inner action, this one passes no icon to its base and keeps the
     * inherited default shortcut. It defines only caption and tooltip, so the work itself is
     * inherited.
     */
    private class ResetTransformationAction extends AbstractResetAction {
        @SuppressWarnings("synthetic-access")
        ResetTransformationAction(PDataScope scope, PDataProvider dataProvider) {
            super(scope, dataProvider);
        }

        @Override
        public String getCaption() {
            return Messages.getString("ResetTransformationDataAction.Caption");
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ResetTransformationDataAction.ToolTip");
        }
    }
}
