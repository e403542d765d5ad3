/*
 * Toolbar action that notifies its listeners and then asks the main frame to show the left series
 * palette as a dialog. Its caption and tooltip come from message resources, and it sits in the
 * general group under the fixed ID below.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;

public class ToggleSeriesPaletteAction extends AbstractPAction
{
   /**
    * Registry key for this action, returned unchanged by getID.
    */
   public static final String ID = "TOGGLE_SERIES_PALETTE";

   public ToggleSeriesPaletteAction()
   {
      super("list_view.svg");
   }

   @Override
   public String getCaption()
   {
      return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_OPEN");
   }

   @Override
   public String getGroupName()
   {
      return GENERAL_GROUP;
   }

   @Override
   public String getID()
   {
      return ID;
   }

   @Override
   public String getToolTipText()
   {
      return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_OPEN_DESCRIPTION");
   }

   @Override
   public KeyShortcut getDefaultShortcut()
   {
      return new KeyShortcut(10, 1);
   }

   @Override
   public boolean perform(Component uiComponent)
   {
       // Listeners are notified before the palette dialog is requested, and perform reports
       // success whenever no exception is thrown.
       notifyActionPerformed();
       JVision2.getMainFrame().showLeftSeriesPaletteAsDialog();
       return true;
   }

}
