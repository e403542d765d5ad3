package com.dordarex.jvision.vis.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The grid of displays on a screen: columns and rows within their limits, merged cells, the layout
 * text kept by hanging protocols ("CxR_x;y;w;h|...") and the number of displays a layout needs.
 */
class ScreenLayoutTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void variableScreenGridWithMergedCells() {
		LytScreenVariable lyt = new LytScreenVariable();
		// Columns and rows are kept in 1..99: 0 is raised to 1, 120 cut to 99.
		lyt.setCols(0);
		lyt.setRows(120);
		assertEquals(1, lyt.getCols());
		assertEquals(99, lyt.getRows());

		lyt.setCols(2);
		lyt.setRows(2);
		JPanel screen = new JPanel();
		// An empty panel holds no displays, so all 2 * 2 = 4 are missing.
		assertEquals(4, lyt.getMissingDisplayCount(screen));
		assertEquals(VariableLayout.LAYOUT_2x2.getDescription(), lyt.getDescription());

		// one display over the two cells of the left column
		lyt.setMergedCells(Collections.singletonMap(new Point(0, 0), new Dimension(1, 2)));
		// The merged cell takes two of the four cells as one display: 4 - 2 + 1 = 3.
		assertEquals(3, lyt.getMissingDisplayCount(screen));
		assertTrue(lyt.allowsOneMoreDisplay(screen));
		// The layout text is "CxR" followed by "_x;y;w;h" for each merged cell.
		assertEquals("2x2_0;0;1;2", lyt.getType());
		assertTrue(lyt.isEquivalent(VariableLayout.LAYOUT_1plus2));
		assertEquals(VariableLayout.LAYOUT_1plus2.getDescription(), lyt.getDescription());
	}

	@Test
	void layoutTextIsParsedPerMainLayoutType() {
		IStateLytScreen merged = StateLytScreen.parse(MainLayoutType.variable, "3x2_0;0;2;2", null);
		// A 2x2 merge in a 3x2 grid: 6 - 4 + 1 = 3 displays.
		assertEquals(3, StateLytScreen.getRequiredDisplayCount(merged));
		assertEquals("3x2_0;0;2;2", StateLytScreen.getType(merged));
		// a bad merge entry is left out, the grid stays
		assertEquals(6, StateLytScreen.getRequiredDisplayCount(MainLayoutType.variable, "3x2_0;0;2"));
		// film and stripe screens are widened to hold the display layout; merges are not read there
		IStateLytScreen film = StateLytScreen.parse(MainLayoutType.film, "1x2_0;0;1;2", "2x1");
		assertEquals("2x2", StateLytScreen.getType(film));
		// Text that is not "CxR" gives no layout.
		assertNull(StateLytScreen.parse(MainLayoutType.variable, "two by two", null));
		// An unreadable layout needs 0 displays.
		assertEquals(0, StateLytScreen.getRequiredDisplayCount(MainLayoutType.variable, "axb"));
		// Same grid, but the merge makes it differ.
		assertFalse(StateLytScreen.isEquivalent(merged, new StateLytScreen(3, 2)));
	}

	/** On one monitor the film cells fill the display beside a right scroll bar, as the stripe's do. */
	@Test
	void filmCellsOnOneMonitorLeaveRoomForTheScrollBar() throws Exception {
		// the monitor layout asks the licence manager, which needs the login data of the direct login
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		new WindowsSingleSignOn().createLoginConfiguration(null);
		assertEquals(1000, new LytDisplayFilm().calculateWidthInMonitor(1000, 1, 0, 0, 0, Lyt.RIGHT));
	}
}
