package com.renvorio.pacs.listtext.swingx.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The model of the filtering combo box (the hanging protocol editor's descriptor box): rows are
 * addressed by their index in the filtered list the user sees.
 */
class EditableComboBoxTest {

	@Test
	void removingAVisibleRowWhileFilteredRemovesThatEntry() {
		EditableComboBox.FilterableComboBoxModel<String> model = new EditableComboBox.FilterableComboBoxModel<>(
				Arrays.asList("Age", "Modality", "Body part"), false);
		model.setFilter(new EditableComboBox.ContainsFilter("mod"));

		// Index 0 of the filtered view is "Modality", not "Age"; clearing the filter afterwards
		// shows which entry went.
		model.removeElementAt(0);
		model.setFilter(null);

		assertEquals(2, model.getSize());
		assertEquals("Age", model.getElementAt(0));
		assertEquals("Body part", model.getElementAt(1));
	}
}
