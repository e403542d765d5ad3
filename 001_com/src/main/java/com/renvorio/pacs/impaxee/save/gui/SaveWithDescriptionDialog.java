package com.renvorio.pacs.impaxee.save.gui;

import com.dordarex.gui.dialog.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A save dialog for saving to database, at the network or some other 
 * format where an optional description can be added.
 */
public class SaveWithDescriptionDialog extends StandardDialog {

	private final AbstractSaveWithDescriptionPanel mainPanel;

	public SaveWithDescriptionDialog(Frame owner, String title, AbstractSaveWithDescriptionPanel savePanel) {
		super(owner, title);
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());
		mainPanel = savePanel;
		// Pressing Enter in the description field triggers the same save as the OK button.
		mainPanel.setAction(new OKAction());
		setContent(mainPanel);
		pack();
		initLocation();
	}


	/**
	 * Called when OK button is pressed
	 */
	private class OKAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A non-quiet save may ask the user to confirm. The dialog closes whatever save
			// returns.
			mainPanel.save(false);
			SaveWithDescriptionDialog.this.setVisible(false);
		    SaveWithDescriptionDialog.this.dispose();
		}
	}

	private class CancelAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			SaveWithDescriptionDialog.this.setVisible(false);
		    SaveWithDescriptionDialog.this.dispose();
		}
	}

}
