/*
 * Checks the table models of the DICOM info dialog against small three-tag datasets: the model for
 * one dataset, its text search, and the comparison model in both of its modes. Each model is built
 * and then shown with show(true, true) before its rows are read. The class setup registers the
 * base configuration and starts the look and feel, and uses a theme only when a display is
 * present.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.swingx.plaf.LookAndFeelManager;
import com.renvorio.pacs.listtext.swingx.plaf.NiceTheme;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tag tables of the DICOM info dialog: one dataset's tags, search, and the comparison of
 * several datasets.
 */
class TagsTableModelTest {

	/**
	 * The component factory's labels need the look and feel, as at start.
	 */
	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.registerConfiguration();
		// Without a display the look and feel is started with no theme argument; with a display
		// the light grey theme is used.
		if (GraphicsEnvironment.isHeadless()) {
			LookAndFeelManager.getInstance().initLookAndFeel();
		} else {
			LookAndFeelManager.getInstance().initLookAndFeel(NiceTheme.NICE_GREY_LIGHT);
		}
	}

	/**
	 * Only the patient name depends on the argument, so any two datasets built here differ in
	 * exactly one tag, 0010,0010.
	 */
	private static Attributes dataset(String name) {
		Attributes ds = new Attributes();
		ds.setString(Tag.PatientName, VR.PN, name);
		ds.setString(Tag.PatientID, VR.LO, "P1");
		ds.setString(Tag.Modality, VR.CS, "CT");
		return ds;
	}

	@Test
	void listsTheTagsOfADatasetAndFindsText() {
		SimpleTagsTableModel model = new SimpleTagsTableModel(dataset("Doe^John"), LTAComponentFactory.instance);
		model.show(true, true);

		// The rows come in tag order: Modality 0008,0060 is ahead of 0010,0010 and 0010,0020, so
		// row 0 is the modality row and column 2 holds its value.
		assertEquals(3, model.getRowCount());
		assertEquals("0008,0060", model.getValueAt(0, 0));
		assertEquals("CT", model.getValueAt(0, 2));

		// "DOE" is found in "Doe^John" at row 1, column 2, even though the case differs; a text
		// that occurs nowhere gives null.
		TagsTableModel.StringPos found = model.search("DOE", 0, 0, false);
		assertEquals(1, found.getRow());
		assertEquals(2, found.getColumn());
		assertNull(model.search("NOTHING", 0, 0, false));
	}

	@Test
	void comparisonShowsEitherTheDifferingOrTheEqualTags() {
		CompareTagsTableModel differences = new CompareTagsTableModel(
				Arrays.asList(dataset("Doe^John"), dataset("Roe^Jane")), true, LTAComponentFactory.instance);
		differences.show(true, true);
		CompareTagsTableModel same = new CompareTagsTableModel(
				Arrays.asList(dataset("Doe^John"), dataset("Roe^Jane")), false, LTAComponentFactory.instance);
		same.show(true, true);

		// Showing the differences gives one row, the patient name, with one value column for each
		// of the two datasets at columns 2 and 3; the other table holds the two equal tags in 3
		// columns.
		assertEquals(1, differences.getRowCount());
		assertEquals(4, differences.getColumnCount());
		assertEquals("0010,0010", differences.getValueAt(0, 0));
		assertEquals("Doe^John", differences.getValueAt(0, 2));
		assertEquals("Roe^Jane", differences.getValueAt(0, 3));
		assertEquals(2, same.getRowCount());
		assertEquals(3, same.getColumnCount());
	}
}
