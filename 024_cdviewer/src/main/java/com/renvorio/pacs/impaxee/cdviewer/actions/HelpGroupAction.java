/*
 * Compound help action that presents the given sub-actions under one localized help caption. It
 * has the ID "HELP" and sits in the internal group, like the help actions it contains.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.cdviewer.Messages;

import java.util.List;

class HelpGroupAction extends CompoundAbstractPAction {

    private static final String ID = "HELP"; //$NON-NLS-1$
    
    HelpGroupAction(List<PAction> subActions) {
        super();
        init(subActions);
    }

    @Override
    public String getCaption() {
        return Messages.getString("Action.Help.Caption");
    }

    @Override
    public String getGroupName() {
        return "INTERNAL";
    }

    @Override
    public String getID() {
        return ID;
    }

}
