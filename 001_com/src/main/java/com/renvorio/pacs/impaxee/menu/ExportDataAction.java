/*
 * Export data action with the code EXPORT, offered for eight scopes, using the localized export
 * caption as its title.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

public class ExportDataAction extends AbstractExportDataAction
{
   public static final String ID = "EXPORT"; //$NON-NLS-1$
   
   public ExportDataAction()
   {
      // Same string as ID, so the action code and the action's ID coincide.
      super("EXPORT"); //$NON-NLS-1$
   }
   
   @Override
   public PDataScope[] getAvailableScopes()
   {
      return new PDataScope[] { PDataScope.CurrentDisplay, PDataScope.CurrentStudy, PDataScope.FullStudyGroup, PDataScope.FullStudy,
            PDataScope.AllDisplayed, PDataScope.SelectedImages, PDataScope.KeyImages, PDataScope.CurrentImage };
   }
   
   @Override
   public String getID()
   {
      return ID;
   }
   
   @Override
   protected String getActionTitle()
   {
      return Messages.getString("Action.Export.Caption"); //$NON-NLS-1$
   }
}
