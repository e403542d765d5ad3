package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Insets;

import javax.swing.plaf.UIResource;

/**
 * {@link Insets} marked as {@link UIResource}, so that they can be overwritten by the synth look and feel.
 *
 */
public class NiceInsets extends Insets implements UIResource {

	/**
	 * Arguments follow the Insets order top, left, bottom, right, not clockwise.
	 */
	public NiceInsets(final int top, final int left, final int bottom, final int right) {
		super(top, left, bottom, right);
	}

}
