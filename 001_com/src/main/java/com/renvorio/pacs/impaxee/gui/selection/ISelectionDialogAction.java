/*
 * Action behind the dialog's confirm button, with its caption and tooltip.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import java.util.List;

public interface ISelectionDialogAction<T> {
	
	String getTitle();
	
	String getToolTip();
	
	boolean confirmSelection(List<T> selectedData);
	
}
