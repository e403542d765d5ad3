package com.renvorio.pacs.impaxee.plugin;

/**
 * Used as property names of the PropertyChangeEvents sent by {@link ExportForExternalAppDialog}. With EXPORT the event carries the
 * display sets to export as new value; CANCELED is sent when the dialog is closed.
 * 
 * @see ExportForExternalAppDialog
 */
public enum ExportForExternalAppState {
	/**
	 * Mode strings are used as PropertyChangeEvent property names; "Cancelled" is spelled
	 * differently from the constant.
	 */
	EXPORT("Export"), CANCELED("Cancelled"); //$NON-NLS-1$//$NON-NLS-2$

	String mode;

	private ExportForExternalAppState(String folderName) {
		this.mode = folderName;
	}

	public String getMode() {
		return mode;
	}
}
