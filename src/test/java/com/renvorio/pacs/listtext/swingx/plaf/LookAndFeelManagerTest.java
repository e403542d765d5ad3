package com.renvorio.pacs.listtext.swingx.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceLookAndFeel;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Installing the look and feel at start (the LookAndFeelSetter service tool): the theme is loaded
 * from its Synth XML in the bundle and defines the colors and fonts the screens read from the
 * UIManager.
 */
class LookAndFeelManagerTest {

	@BeforeAll
	static void platform() throws Exception {
		// The configuration must be registered before the theme reads it; the headless branch
		// checks that it was.
		BaseTestPlatform.registerConfiguration();
	}

	@Test
	void installsTheTheme() {
		NiceTheme expected;
		if (GraphicsEnvironment.isHeadless()) {
			// without a display: the theme of the configuration (none configured: dark blue)
			assumeTrue(ConfigurationProviderFactory.getConfig().exists("impaxee.workstation.MONITORS.Monochrome"),
					"the configuration was read before the base test source was registered");
			LookAndFeelManager.getInstance().initLookAndFeel();
			expected = NiceTheme.NICE_BLUE_DARK;
		} else {
			// with a display (the fonts scale to it): a chosen theme
			LookAndFeelManager.getInstance().initLookAndFeel(NiceTheme.NICE_GREY_LIGHT);
			expected = NiceTheme.NICE_GREY_LIGHT;
		}

		// Beyond the look and feel class, the theme's colors and fonts must be defined, because
		// the screens read them.
		assertTrue(UIManager.getLookAndFeel() instanceof NiceLookAndFeel);
		// The installed theme must be the one expected for this branch.
		assertEquals(expected, NiceTheme.get());
		assertNotNull(ColorUtils.getPrimary1());
		assertNotNull(ColorUtils.getSecondary7());
		assertNotNull(ColorUtils.getWarningColor());
		assertNotNull(UIManager.getFont("agfaFontDefault"));
		assertNotNull(UIManager.getFont("agfaFontXLarge"));
		// panels fill their background; labels do not, so what a label draws before its own paint stays
		assertTrue(new JPanel().isOpaque());
		assertFalse(new JLabel().isOpaque());
	}
}
