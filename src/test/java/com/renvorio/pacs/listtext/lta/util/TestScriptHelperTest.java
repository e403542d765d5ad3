/*
 * Checks that a snapshot of a component found by name survives a write and read through a file and
 * compares equal to the original. The label sits in a packed frame that is never shown and is
 * disposed in finally.
 */
package com.renvorio.pacs.listtext.lta.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Snapshots of named components, compared in autotest scripts with reference images on file.
 */
class TestScriptHelperTest {

	@Test
	void aSnapshotEqualsItsCopyReadBackFromFile(@TempDir Path dir) {
		JFrame frame = new JFrame();
		JLabel label = new JLabel("Some text");
		label.setName("label");
		frame.add(label);
		// Packing gives the label a real size without making the frame visible.
		frame.pack();
		try {
			TestScriptHelper helper = new TestScriptHelper();
			BufferedImage snapshot = helper.createImageOfComponent("label");
			// The same base path, with no extension, is passed to both writeImage and readImage.
			String base = new File(dir.toFile(), "label").getPath();
			helper.writeImage(snapshot, base);
			assertTrue(helper.compareImages(helper.readImage(base), snapshot));
		} finally {
			frame.dispose();
		}
	}
}
