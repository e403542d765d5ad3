/*
 * Variant of the basic about dialog UI that keeps all of the basic components and changes only the
 * product label's font to an extra-large font taken from UIManager.
 */
package com.renvorio.pacs.listtext.lta.base.about.plaf.agfa;

import com.renvorio.pacs.listtext.lta.base.about.plaf.basic.BasicAboutUI;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class AgfaAboutUI extends BasicAboutUI {

	public static ComponentUI createUI(JComponent c) {
		return new AgfaAboutUI();
	}

	/**
	 * Creates the components of the dialog.
	 */
	@Override
	protected void createComponents() {
		// The font is set after the basic setup has run, so it replaces any font that setup gave
		// productLabel.
		super.createComponents();
		
		productLabel.setFont(UIManager.getFont("agfaFontXLarge"));
	}

}
