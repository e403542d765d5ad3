/*
 * Checks, on a real display with the dark blue Nice theme, that controls on dark panels draw their
 * marks visibly and that fields stand off the panel. Most tests paint a control into an off-screen
 * image over its own background and count the pixels that exactly equal its foreground, so a mark
 * drawn in any other color does not count. The file chooser test builds and reads its frame on the
 * event thread, and the raster test lays out nested BorderLayout panels by hand before comparing
 * widths.
 */
package com.renvorio.pacs.listtext.swingx.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.print.raster.RasterFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Controls of the Nice themes that must be seen on the dark panels (print dialog, study chooser,
 * export): the tick of a check box, the dot of a radio button, text fields, the file chooser's list, the arrows of a
 * spinner and the print dialog's rows and columns spinners within its left column.
 */
class NiceThemeControlsTest {

	@BeforeAll
	static void theme() throws Exception {
		// An assumption in a BeforeAll skips every test of the class without a display, before any
		// theme is installed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		BaseTestPlatform.registerConfiguration();
		// Installed once for the class; every control created below takes its colors and icons
		// from this theme.
		LookAndFeelManager.getInstance().initLookAndFeel(NiceTheme.NICE_BLUE_DARK);
	}

	@Test
	void theTickOfATickedCheckBoxIsDrawnInItsForeground() {
		JCheckBox box = new JCheckBox("Include demographics");
		// A control left at zero size would make foregroundPixels build a zero-width image, which
		// BufferedImage rejects.
		box.setSize(box.getPreferredSize());

		// The count before ticking is the baseline, since the label text may already be drawn in
		// the foreground color; only an increase shows the tick.
		int unticked = foregroundPixels(box);
		box.setSelected(true);
		assertTrue(foregroundPixels(box) > unticked, "no tick in " + box.getForeground());
	}

	@Test
	void theDotOfASelectedRadioButtonIsDrawnInItsForeground() {
		JRadioButton button = new JRadioButton("Landscape");
		button.setSize(button.getPreferredSize());

		int unselected = foregroundPixels(button);
		button.setSelected(true);
		assertTrue(foregroundPixels(button) > unselected, "no dot in " + button.getForeground());
	}

	@Test
	void fieldsAndTheFileChoosersListStandOffThePanel(@TempDir Path dir) throws Exception {
		// The array carries results out of the lambda run on the event thread: 0 is a panel, 1 a
		// text field, 2 the chooser's list.
		Color[] colors = new Color[3];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(new JFileChooser(dir.toFile()));
			frame.pack();
			colors[0] = new JPanel().getBackground();
			colors[1] = new JTextField().getBackground();
			// find returns null when the chooser holds no JList, which fails here with a
			// NullPointerException.
			colors[2] = find(frame.getContentPane(), JList.class).getBackground();
			frame.dispose();
		});

		assertNotEquals(colors[0], colors[1]);
		assertEquals(colors[1], colors[2]);
	}

	@Test
	void theArrowsOfASpinnersButtonsAreDrawnInTheirForeground() {
		JSpinner spinner = new JSpinner();
		spinner.setSize(spinner.getPreferredSize());
		// Lays out the arrow buttons; without it they keep zero size and foregroundPixels would
		// fail on them.
		spinner.doLayout();

		int arrows = 0;
		for (Component child : spinner.getComponents()) {
			if (child instanceof JButton && foregroundPixels((JButton) child) > 0) {
				arrows++;
			}
		}
		// Exactly two child buttons must show at least one foreground pixel, one per arrow.
		assertEquals(2, arrows);
	}

	@Test
	void theRasterPanelFitsThePrintDialogsLeftColumn() {
		// as BasicPrintManagerUI nests it: the left column, the format panel, the format's own panel
		JComponent raster = new RasterFormat().getUI();
		JPanel formatPanel = new JPanel(new BorderLayout(5, 5));
		formatPanel.add(raster, BorderLayout.CENTER);
		JPanel leftPanel = new JPanel(new BorderLayout(5, 5));
		leftPanel.add(formatPanel, BorderLayout.CENTER);
		leftPanel.setSize(GUI.getScaledDimension(new Dimension(340, 700)));
		leftPanel.doLayout();
		// Outer layout first: it sets the format panel's size, which the format panel's own layout
		// then shares out to the raster panel.
		formatPanel.doLayout();

		assertTrue(raster.getWidth() >= raster.getPreferredSize().width,
				raster.getWidth() + " < " + raster.getPreferredSize().width);
	}

	/**
	 * The background fill comes first so unpainted pixels hold the background; matching is exact
	 * on RGB, so blended edge pixels are not counted.
	 */
	private static int foregroundPixels(JComponent control) {
		BufferedImage image = new BufferedImage(control.getWidth(), control.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(control.getBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		control.paint(g);
		g.dispose();
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) == control.getForeground().getRGB()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Depth-first in component order: a child is tested before its descendants, and the first
	 * match wins; null when none is found.
	 */
	private static <C extends Component> C find(Container parent, Class<C> type) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				C found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
