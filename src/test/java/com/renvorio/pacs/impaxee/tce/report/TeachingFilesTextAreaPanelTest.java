package com.renvorio.pacs.impaxee.tce.report;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * The text view of a teaching file report.
 */
class TeachingFilesTextAreaPanelTest {

	@Test
	void aMissingTitleShowsNoText() {
		TeachingFilesTextAreaPanel panel = new TeachingFilesTextAreaPanel(Collections.emptyList());
		panel.initComponents(null);
		// the title label is the panel's first component
		assertFalse(((JLabel) panel.getComponent(0)).getText().contains("null"));
	}
}
