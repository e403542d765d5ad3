package com.renvorio.pacs.listtext.lta.base.about.plaf;

import java.awt.Component;

import javax.swing.plaf.ComponentUI;

/**
 * The pluggable look and feel for the about dialog.
 * 
 */
public abstract class AboutUI extends ComponentUI {

	/**
	 * Displays a modal about dialog.
	 * 
	 * @param parent the nearest ancestor of the dialog
	 */
	public abstract void showModalAboutDialog(Component parent);

}
