package com.renvorio.pacs.listtext.swingx.layout;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Rows that share the height of their panel (stretch mode).
 */
class RowLayoutTest {

	@Test
	void aStretchingPanelWithoutASetPreferredSizeCanBeSized() {
		JPanel panel = new JPanel(new RowLayout(5, true));
		panel.add(new JLabel("Series"));

		// In stretch mode the panel must be sized from its children when no preferred size was
		// set.
		assertDoesNotThrow(panel::getPreferredSize);
	}
}
