package com.renvorio.pacs.base.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.swing.StartupLFCheckpoint;
import com.renvorio.pacs.jna.wintools.TouchUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.junit.jupiter.api.Test;

/**
 * The font scaling of the look-and-feel start: a configured correction scales the program's
 * fonts and sizes, a very large image area gets an automatic factor, there is no touch screen here
 * (not Windows), and whoever waits for the look and feel is released once the factor is set.
 */
class GUIScalingTest {

	@Test
	void scalesFontsAndSizesAndReleasesTheStart() throws Exception {
		CountDownLatch released = new CountDownLatch(1);
		Thread waiting = new Thread(() -> {
			StartupLFCheckpoint.waitForLF();
			released.countDown();
		});
		waiting.start();
		// Still blocked before any factor is set.
		assertFalse(released.await(200, TimeUnit.MILLISECONDS));

		assertFalse(TouchUtils.supportsTouchInput());
		// Put before the factor is computed, so this font is scaled too.
		UIManager.put("agfaFontDefault", new FontUIResource("Dialog", Font.PLAIN, 12));
		// A configured correction of 1.5, enabled, on a 1920 x 1080 screen.
		GUI.computeFactor(new Dimension(1920, 1080), true, 1.5);
		assertTrue(released.await(5, TimeUnit.SECONDS));

		assertTrue(GUI.isLTAScalingEnabled());
		assertEquals(1.5, GUI.getScaleFactor(), 1e-9);
		// 15 x 1.5 = 22.5, which rounds to 23.
		assertEquals(23, GUI.getScaledInt(15));
		// 100 x 1.5 = 150 and 30 x 1.5 = 45.
		assertEquals(new Dimension(150, 45), GUI.getScaledDimension(100, 30));
		// 12 x 1.5 = 18.
		assertEquals(18, UIManager.getFont("agfaFontDefault").getSize());
		assertEquals(18, UIManager.getFont("Label.font").getSize());

		// the image area of a 4K screen without configured scaling: about 1.62, computed once
		GUI.computeDiagnosticScalingFactor(new Dimension(3840, 2160), false, 1.0);
		assertEquals(1.625, GUI.getScaleDiagnosticFactor(), 0.001);
		assertTrue(GUI.isScalingDiagnosticEnabled());
		// A second, smaller area keeps the factor from the first call.
		GUI.computeDiagnosticScalingFactor(new Dimension(1280, 1024), false, 1.0);
		assertEquals(1.625, GUI.getScaleDiagnosticFactor(), 0.001);
	}
}
