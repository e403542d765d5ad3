package com.renvorio.pacs.listtext.swingx.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.renvorio.pacs.base.BaseTestPlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Controls of the Nice themes that must be seen on the dark panels (J135 print dialog, J123 study chooser, J143
 * export): the tick of a check box, text fields and the file chooser's list.
 */
class NiceThemeControlsTest {

	@BeforeAll
	static void theme() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		BaseTestPlatform.registerConfiguration();
		LookAndFeelManager.getInstance().initLookAndFeel(NiceTheme.NICE_BLUE_DARK);
	}

	@Test
	void theTickOfATickedCheckBoxIsDrawnInItsForeground() {
		JCheckBox box = new JCheckBox("Include demographics");
		box.setSize(box.getPreferredSize());

		int unticked = foregroundPixels(box);
		box.setSelected(true);
		assertTrue(foregroundPixels(box) > unticked, "no tick in " + box.getForeground());
	}

	@Test
	void fieldsAndTheFileChoosersListStandOffThePanel(@TempDir Path dir) throws Exception {
		Color[] colors = new Color[3];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(new JFileChooser(dir.toFile()));
			frame.pack();
			colors[0] = new JPanel().getBackground();
			colors[1] = new JTextField().getBackground();
			colors[2] = find(frame.getContentPane(), JList.class).getBackground();
			frame.dispose();
		});

		assertNotEquals(colors[0], colors[1]);
		assertEquals(colors[1], colors[2]);
	}

	private static int foregroundPixels(JCheckBox box) {
		BufferedImage image = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(box.getBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		box.paint(g);
		g.dispose();
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) == box.getForeground().getRGB()) {
					count++;
				}
			}
		}
		return count;
	}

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
