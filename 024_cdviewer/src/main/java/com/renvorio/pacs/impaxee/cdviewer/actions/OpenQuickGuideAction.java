/*
 * Help action for the getting-started guide; its PDF is looked up under the base name "HELP", e.g.
 * HELP/HELPEN.PDF for an English default locale.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.cdviewer.Messages;

class OpenQuickGuideAction extends AbstractHelpAction {

    private static final String ID = "HELP_GETTING_STARTED"; //$NON-NLS-1$
    
    OpenQuickGuideAction() {
        super("help.svg", "HELP");
    }

    @Override
    public String getCaption() {
        return Messages.getString("OpenQuickGuideAction.Caption");
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("OpenQuickGuideAction.ToolTip");
    }

}
