/*
 * List data plus border titles for the loaded-item panel and the candidate list.
 */
package com.renvorio.pacs.impaxee.gui.selection;

public interface ISelectionDialogData<T> extends ISelectionDialogListData<T> {

	String getLoadedDataTitle();
	
	String getAdditionalDataTitle();
	
}
