/*
 * Teaching-file export action that gives the shared export base class its ID, its caption and the
 * three data scopes it offers; the group action in the same package reuses this ID.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

public class ExportTeachingFileDataAction extends AbstractExportDataAction
{
    public static final String ID = "TEACHING_FILE_EXPORT";
    
    public ExportTeachingFileDataAction()
    {
        super(ID);
    }

    @Override
    public PDataScope[] getAvailableScopes()
    {
        // The group action's constructor passes these same three scopes, in reverse order.
        return new PDataScope[] { PDataScope.CurrentDisplay, PDataScope.AllDisplayed, PDataScope.CurrentStudy };
    }

    @Override
    protected String getActionTitle()
    {
        return Messages.getString("Action.ExportTeachingFile.Caption");
    }
    
    @Override
    public String getID()
    {
        return ID;
    }

}
