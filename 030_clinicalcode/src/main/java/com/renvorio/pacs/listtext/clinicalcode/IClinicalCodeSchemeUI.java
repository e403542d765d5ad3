/*
 * An AWT component for browsing one code scheme. It lets callers read or set the selected codes
 * and register listeners that are told when the selection changes. isMultiCodeSelectionSupported
 * tells whether more than one code can be selected at once.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import java.awt.Component;
import java.util.List;

public interface IClinicalCodeSchemeUI {

	public Component getAWTRootComponent();
	
	public IClinicalCodeScheme getCodeScheme();
	
	public boolean isMultiCodeSelectionSupported();
	
	public List<IClinicalCode> getSelectedCodes();
	
	public void setSelectedCodes(List<IClinicalCode> selectedCodes);
	
	public void addClinicalCodeSchemeUIListener(IClinicalCodeSchemeUIListener l);
	
	public void removeClinicalCodeSchemeUIListener(IClinicalCodeSchemeUIListener l);
}
