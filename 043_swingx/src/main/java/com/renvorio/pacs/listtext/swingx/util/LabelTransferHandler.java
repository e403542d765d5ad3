package com.renvorio.pacs.listtext.swingx.util;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
 * Transferhandler for JLabels used when drag and drop is used.
 * 
 * A shared instance is provided by {@link LabelTransferHandlerFactory}.
 *
 */



public class LabelTransferHandler extends TransferHandler {

	/**
	 * Text which should not be copied
	 */
	private String[] toRemove = {"<html>", "</html>", "<b>", "</b>", "<i>", "</i>"};


	private static final long serialVersionUID = 8986626521484369029L;
	
	/**
	 * Package-private so that labels share the factory instance. Export goes through
	 * createTransferable; the "text" property is used only for import.
	 */
	LabelTransferHandler(){
		super("text");
	}
	@Override
	protected Transferable createTransferable(JComponent c) {
		String s = ((JLabel) c).getText();

		// Remove defined text
		for (String removal : toRemove) {
			// Tags are removed in array order. Only these exact lowercase tags are removed, and
			// any other markup is copied as is.
			if (s.contains(removal)) {
				s = s.replace(removal, "");
			}
		}

        return new StringSelection(s);
	}



	

}
