/*
 * Supplies the ACR coding scheme and its Swing UI under the provider id "ACR". Every call to
 * createCodeScheme builds a new ACRClinicalCodeScheme, so each caller gets its own anatomy tree.
 * createCodeSchemeUI wraps a scheme in an ACRClinicalCodeSchemeUI.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr;

import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeProvider;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeSchemeUI;
import com.renvorio.pacs.listtext.clinicalcode.acr.ui.ACRClinicalCodeSchemeUI;

public class ACRClinicalCodeProvider implements IClinicalCodeProvider {

	public static final String ID = "ACR"; 
	public static final String NAME = "ACR Clinical Code Provider";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IClinicalCodeScheme createCodeScheme() {
		return new ACRClinicalCodeScheme();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IClinicalCodeSchemeUI createCodeSchemeUI(IClinicalCodeScheme codeScheme) {
		// The cast accepts only an ACRClinicalCodeScheme, such as one returned by
		// createCodeScheme. Any other IClinicalCodeScheme throws ClassCastException.
		return new ACRClinicalCodeSchemeUI((ACRClinicalCodeScheme) codeScheme);
	}

}
