/*
 * Groups the EXPORT data actions for the same eight scopes as ExportDataAction, in its own order,
 * under one localized export caption.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

public class ExportGroupAction extends AbstractExportGroupAction
{
   public static final String ID = "EXPORT_GROUP"; //$NON-NLS-1$
   
   public ExportGroupAction()
   {
      // Passes the EXPORT code, not this class's EXPORT_GROUP ID, so the members are the single
      // export actions.
      super("EXPORT", PDataScope.AllDisplayed, PDataScope.CurrentStudy, PDataScope.FullStudyGroup, PDataScope.FullStudy, PDataScope.CurrentDisplay, PDataScope.KeyImages,
            PDataScope.SelectedImages, PDataScope.CurrentImage);
   }
   
   @Override
   public String getID()
   {
      return ID;
   }
   
   @Override
   public String getCaption()
   {
      return Messages.getString("Action.Export.Caption"); //$NON-NLS-1$
   }
}
