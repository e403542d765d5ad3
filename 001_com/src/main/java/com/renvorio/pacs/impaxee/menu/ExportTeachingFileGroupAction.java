/*
 * Menu group for the teaching-file export; it is keyed to the data action's ID and scopes, yet
 * reports its own group ID and the same caption.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

public class ExportTeachingFileGroupAction extends AbstractExportGroupAction
{
    public static final String ID = "TEACHING_FILE_EXPORT_GROUP";
    
    public ExportTeachingFileGroupAction()
    {
        // The group is bound to the data action's ID, not to its own ID, and lists the scopes
        // study first.
        super(ExportTeachingFileDataAction.ID, PDataScope.CurrentStudy, PDataScope.AllDisplayed, PDataScope.CurrentDisplay);
    }
    
    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("Action.ExportTeachingFile.Caption");
    }
    
}
