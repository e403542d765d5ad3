/*
 * Feeds a selection list its loaded item, all candidates, and each row's icon, prefix and label; a
 * null icon or prefix leaves that cell empty.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import javax.swing.JComponent;

public interface ISelectionDialogListData<T> {
	
	T getLoadedData();
	
	Iterable<T> getAllData();
	
	LoadedDataSelectionState getLoadedDataSelectionState();
	
	JComponent getIcon(T data);
	
	JComponent getLabelPrefix(T data);
	
	String getLabel(T data);
	
}
