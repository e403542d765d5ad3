/*
 * Checks the teaching file report's text panel. With no teaching file, the title label must not
 * show the text "null". A long bibliographic reference must be drawn as wrapped lines, which makes
 * its list cell much taller than a one-line cell. Swing work runs on the event thread through
 * invokeAndWait, and find locates the list in the panel's component tree.
 */
package com.renvorio.pacs.impaxee.tce.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.export.tce.TeachingFile;
import com.renvorio.pacs.data.export.tce.TeachingFile.ObjectReference;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The text view of a teaching file report.
 */
class TeachingFilesTextAreaPanelTest {

	@Test
	void aMissingTitleShowsNoText() {
		// No properties are listed, and the panel is filled with a null teaching file.
		TeachingFilesTextAreaPanel panel = new TeachingFilesTextAreaPanel(Collections.emptyList());
		panel.initComponents(null);
		// the title label is the panel's first component
		assertFalse(((JLabel) panel.getComponent(0)).getText().contains("null"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void aLongBibliographyReferenceGetsTheHeightOfItsWrappedLines() throws Exception {
		TeachingFilesTextAreaPanel panel = new TeachingFilesTextAreaPanel(
				Collections.singletonList(TeachingFileProperty.BibliographicReferences));
		TeachingFile<ObjectReference> tf = TeachingFile.createQueryInstance();
		// 60 repeats of "word " make 300 characters, far wider than the 200-pixel list.
		String ref = "word ".repeat(60);
		tf.setValues(TeachingFileProperty.BibliographicReferences, ref);
		int[] height = new int[2];
		// The panel is built and measured on the event thread, and invokeAndWait blocks until the
		// heights are stored.
		SwingUtilities.invokeAndWait(() -> {
			panel.initComponents(tf);
			JList<String> list = (JList<String>) find(panel);
			// A width of 200 gives the renderer a width to wrap the long reference against.
			list.setSize(200, 400);
			// height[0] is the cell height for "x", one line, and height[1] is the height for the
			// long reference, both from the same renderer.
			for (int i = 0; i < 2; i++)
				height[i] = list.getCellRenderer().getListCellRendererComponent(list, i == 0 ? "x" : ref, 0, false, false)
						.getPreferredSize().height;
		});
		// More than three times the one-line height means the reference was wrapped onto several
		// lines and not clipped to one.
		assertTrue(height[1] > 3 * height[0]);
	}

	/**
	 * Searches depth first and returns the first JList found, or null when the tree has none.
	 */
	private static JList<?> find(Container c) {
		for (Component k : c.getComponents()) {
			JList<?> l = k instanceof JList ? (JList<?>) k : k instanceof Container ? find((Container) k) : null;
			if (l != null)
				return l;
		}
		return null;
	}
}
