/*
 * Maps each dialog kind to a JOptionPane option constant; INPUT_OPTION reuses OK_CANCEL's value,
 * so the handler tells input dialogs apart by the constant itself.
 */
package com.renvorio.pacs.listtext.swingx.util.message;

import javax.swing.JOptionPane;

/**
 * Detailed description of different dialog types.
 * 
 */
enum DialogOptionType {

	DEFAULT_OPTION(JOptionPane.DEFAULT_OPTION),
	YES_NO_OPTION(JOptionPane.YES_NO_OPTION),
	YES_NO_CANCEL_OPTION(JOptionPane.YES_NO_CANCEL_OPTION),
	OK_CANCEL_OPTION(JOptionPane.OK_CANCEL_OPTION),
	INPUT_OPTION(JOptionPane.OK_CANCEL_OPTION);

	private final int jOptionValue;

	private DialogOptionType(int jOptionValue) {
		this.jOptionValue = jOptionValue;
	}

	public int getJOptionValue() {
		return jOptionValue;
	}
}
