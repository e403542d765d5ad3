/*
 * Callback that receives the whole list of selected codes after each change.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import java.util.List;

public interface IClinicalCodeSchemeUIListener {

	public void selectionChanged(List<IClinicalCode> selectedCodes);
	
}
