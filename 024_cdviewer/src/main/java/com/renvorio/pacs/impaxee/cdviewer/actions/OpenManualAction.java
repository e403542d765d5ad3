/*
 * Help action that opens the user manual PDF, looked up under the base name "MANUAL" in the HELP
 * directory, with its own ID, localized caption and tooltip.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.cdviewer.Messages;

class OpenManualAction extends AbstractHelpAction {

    private static final String ID = "HELP_MANUAL"; //$NON-NLS-1$
    
    OpenManualAction() {
        super("manual.svg", "MANUAL");
    }

    @Override
    public String getCaption() {
        return Messages.getString("OpenManualAction.Caption");
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("OpenManualAction.ToolTip");
    }

}
