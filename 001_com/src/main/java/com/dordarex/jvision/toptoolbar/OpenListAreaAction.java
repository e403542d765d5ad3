/*
 * Top toolbar action that opens the patient list folder through ImpaxEEUtils.showFolder. Enter is
 * its default shortcut, and it is hidden when the product runs as a CD viewer.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class OpenListAreaAction extends AbstractPAction {
   public static final String ID = "SHOW_LIST_AREA";

   @Override
   public String getCaption() {
      return Messages.getString("GeneralActions.openPatientChoice.Text"); //$NON-NLS-1$
   }

   @Override
   public KeyShortcut getDefaultShortcut() {
      return new KeyShortcut(KeyEvent.VK_ENTER);
   }


   @Override
   public String getGroupName() {
      return GENERAL_GROUP;
   }

   @Override
   public String getID() {
      return ID;
   }

   @Override
   public String getToolTipText() {
      return Messages.getString("GeneralActions.openPatientChoice.ToolTip"); //$NON-NLS-1$
   }

   @Override
   public boolean perform(Component uiComponent) {
      notifyActionPerformed();
      // Listeners are notified before the folder is shown, and the action always reports success.
      ImpaxEEUtils.showFolder();
      return true;
   }


   @Override
   public boolean isAvailable() {
      // The same CD viewer check hides OpenTextAreaAction.
      return !Product.isCDViewer();
   }
}
