/*
 * Compound export action that bundles the registered data action for one action ID for each listed
 * scope, in the order given. It belongs to the export/print group and does not update listeners.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

abstract class AbstractExportGroupAction extends CompoundAbstractPAction
{
   public AbstractExportGroupAction(String actionID, PDataScope... scopes)
   {
      PAction[] actions = new PAction[scopes.length];

      for (int index = 0; index < scopes.length; index++)
      {
         // Looked up from the registry per scope, so the compound's order matches the scopes
         // argument.
         actions[index] = PActionRegistry.getDataAction(actionID, scopes[index]);
      }

      init(actions);
   }

   @Override
   public String getGroupName()
   {
      return EXPORT_PRINT_GROUP;
   }

   @Override
   public boolean isUpdatingListeners()
   {
      return false;
   }
}
