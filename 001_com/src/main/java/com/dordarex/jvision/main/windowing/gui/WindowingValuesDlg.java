/*
 * Lets the user edit the windowing values held by WindowingValuesManager.instance, shown in a
 * WindowingValuesPanel inside a dialog with OK and Cancel buttons. Before the dialog is shown,
 * init builds a second WindowingValueList from the manager's current list. OK asks the panel to
 * write the selected row's spinners back into that row's entry. Cancel passes the earlier list to
 * setTo on the live list. Both buttons then just hide the dialog.
 */
package com.dordarex.jvision.main.windowing.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.main.windowing.WindowingValueList;
import com.dordarex.jvision.main.windowing.WindowingValuesManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WindowingValuesDlg extends StandardDialog
{
      private WindowingValuesPanel p;
      private WindowingValueList oldWindowingValueList;

      /**
       * Selects row editIndex in the panel's table, so that entry's values are already in the
       * spinners when the dialog opens.
       */
      public WindowingValuesDlg(JFrame frame, int editIndex)
      {
            super(frame, Messages.getString("WINDOWINGVALUES_DLG_TITLE")); //$NON-NLS-1$
            p = new WindowingValuesPanel(WindowingValuesManager.instance.getWindowingValues(), editIndex);
            init(p);
      }

      public WindowingValuesDlg(JFrame frame)
      {
            super(frame, Messages.getString("WINDOWINGVALUES_DLG_TITLE")); //$NON-NLS-1$
            p = new WindowingValuesPanel(WindowingValuesManager.instance.getWindowingValues());
            init(p);
      }

      private void init(JPanel mainPanel) {
            // Built before any edit so that Cancel can restore it. Each constructor creates p
            // before calling init.
            oldWindowingValueList = new WindowingValueList(WindowingValuesManager.instance.getWindowingValues());
            addOKButton(new OKAction());
            addCancelButton(new CancelAction());
            setContent(p);
            pack();
            initLocation();
      }

      private class OKAction extends AbstractAction
      {
            public void actionPerformed(ActionEvent e)
            {
                  // Spinner edits only reach an entry when the row selection changes, so the row
                  // still selected at OK needs this explicit store.
                  p.saveCurrentlySelected();
                  setVisible(false);
            }
      }

      private class CancelAction extends AbstractAction
      {
            public void actionPerformed(ActionEvent e)
            {
                  // Name edits in the table go straight into the live list, so this undoes typed
                  // names as well as stored center and width.
                  WindowingValuesManager.instance.getWindowingValues().setTo(oldWindowingValueList);
                  setVisible(false);
            }
      }
}
