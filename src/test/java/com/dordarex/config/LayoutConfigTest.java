/*
 * Tests LayoutConfig's automatic monitor detection on made-up screens instead of real ones. Device
 * is a minimal GraphicsDevice whose single configuration reports fixed bounds; screens() lines
 * such devices up left to right, detect() runs the detection on a headless config with or without
 * the multi-monitor license, and assertArea checks the x, width, height and screen count of the
 * chosen image area.
 */
package com.dordarex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.gui.util.GraphicsDeviceInfo;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;

import org.junit.jupiter.api.Test;

/**
 * Monitor detection: which of the screens (ordered left to right) form the image area.
 */
class LayoutConfigTest {

	/**
	 * Only the bounds carry test data; the color model and transforms are fixed defaults.
	 */
	private static class Device extends GraphicsDevice {
		private final String id;
		private final GraphicsConfiguration gc;

		Device(String id, final Rectangle bounds) {
			this.id = id;
			this.gc = new GraphicsConfiguration() {
				public GraphicsDevice getDevice() {
					// Device.this lets the configuration point back to the device that owns it.
					return Device.this;
				}

				public ColorModel getColorModel() {
					return ColorModel.getRGBdefault();
				}

				public ColorModel getColorModel(int transparency) {
					return ColorModel.getRGBdefault();
				}

				public AffineTransform getDefaultTransform() {
					return new AffineTransform();
				}

				public AffineTransform getNormalizingTransform() {
					return new AffineTransform();
				}

				public Rectangle getBounds() {
					return bounds;
				}
			};
		}

		public int getType() {
			return TYPE_RASTER_SCREEN;
		}

		public String getIDstring() {
			return id;
		}

		public GraphicsConfiguration[] getConfigurations() {
			return new GraphicsConfiguration[] { gc };
		}

		public GraphicsConfiguration getDefaultConfiguration() {
			return gc;
		}
	}

	/** Screens side by side from x = 0, each given as width and height. */
	private static GraphicsDeviceInfo.RasterScreen[] screens(int... sizes) {
		// Sizes come as width and height pairs, so screens(1280, 1024, 2048, 2560) makes two
		// screens, the second starting at x = 1280; a trailing odd value is ignored by the integer
		// division.
		GraphicsDeviceInfo.RasterScreen[] result = new GraphicsDeviceInfo.RasterScreen[sizes.length / 2];
		int x = 0;
		for (int i = 0; i < result.length; i++) {
			result[i] = new GraphicsDeviceInfo.RasterScreen(new Device("screen" + i, new Rectangle(x, 0, sizes[2 * i], sizes[2 * i + 1])));
			// Each screen starts where the previous one ends, with no gap, and every screen has y
			// = 0.
			x += sizes[2 * i];
		}
		return result;
	}

	private static LayoutConfig detect(boolean multiMonitorLicense, GraphicsDeviceInfo.RasterScreen[] screens) {
		// headless: nothing is read from the real screens or the configuration
		LayoutConfig config = new LayoutConfig(true, multiMonitorLicense);
		config.performAutomaticDetection(screens);
		return config;
	}

	private static void assertArea(LayoutConfig config, int x, int width, int height, int count) {
		assertEquals(x, config.getImageAreaX(), "x");
		assertEquals(width, config.getImageAreaWidth(), "width");
		assertEquals(height, config.getImageAreaHeight(), "height");
		assertEquals(count, config.getScreenCount(), "screens");
	}

	@Test
	void oneOrTwoEqualMonitorsAreAllUsed() {
		// One screen is used whole; two equal 1920-wide screens give one area of 3840.
		assertArea(detect(true, screens(1920, 1080)), 0, 1920, 1080, 1);
		assertArea(detect(true, screens(1920, 1080, 1920, 1080)), 0, 3840, 1080, 2);
	}

	@Test
	void controlMonitorBesideDiagnosticMonitorsIsLeftOut() {
		// 1+2: the small monitor on the left is the de-selected one
		assertArea(detect(true, screens(1280, 1024, 2048, 2560, 2048, 2560)), 1280, 4096, 2560, 2);
		// 2+1 (reverse set-up): the small monitor on the right is left out
		assertArea(detect(true, screens(2048, 2560, 2048, 2560, 1280, 1024)), 0, 4096, 2560, 2);
	}

	@Test
	void twoPlusTwoSetUpTakesTheLargerPair() {
		// Two 1280 screens take x 0 to 2560, so the larger pair starts at 2560 and spans 2 × 2048
		// = 4096.
		assertArea(detect(true, screens(1280, 1024, 1280, 1024, 2048, 2560, 2048, 2560)), 2560, 4096, 2560, 2);
	}

	/**
	 * The width is the sum 1920 + 1200 = 3120, while the height is the smaller of 1200 and 1920.
	 */
	@Test
	void imageAreaHeightIsTheLowestOfTheChosenMonitors() {
		// equal area (within rounding) counts as one group: 1920x1200 and 1200x1920
		assertArea(detect(true, screens(1920, 1200, 1200, 1920)), 0, 3120, 1200, 2);
	}

	@Test
	void withoutMultiMonitorLicenseOnlyOneMonitorIsUsed() {
		// With two equal screens the leftmost is kept; in the 1+2 set-up the first large screen at
		// x = 1280 is kept, 2048 wide.
		assertArea(detect(false, screens(1920, 1080, 1920, 1080)), 0, 1920, 1080, 1);
		assertArea(detect(false, screens(1280, 1024, 2048, 2560, 2048, 2560)), 1280, 2048, 2560, 1);
	}
}
