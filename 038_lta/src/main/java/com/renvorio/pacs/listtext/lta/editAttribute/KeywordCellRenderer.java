/*
 * Shows each Keyword entry in a list with the keyword's own text and icon, over the default cell
 * look.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a {@link Keyword} in a list with its text and its icon.
 */
public class KeywordCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Called first so that selection colours, font and focus border are set. Values other than
		// Keyword keep the default rendering.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Keyword) {
			final Keyword keyword = (Keyword) value;
			setText(keyword.toString());
			setIcon(keyword.getIcon());
		}
		return this;
	}
}
