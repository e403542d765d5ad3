package com.dordarex.gui.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the raster screens of the local graphics environment, taken when the object is made and
 * ordered left to right (top to bottom where screens share the same left edge).
 */
public class GraphicsDeviceInfo {

	/**
	 * One raster screen: its bounds in the virtual desktop, its default configuration and the
	 * device's id string.
	 */
	public static class RasterScreen {
		public final Rectangle bounds;
		public final GraphicsConfiguration gc;
		public final String monitorId;

		public RasterScreen(GraphicsDevice device) {
			this.gc = device.getDefaultConfiguration();
			this.bounds = gc.getBounds();
			this.monitorId = device.getIDstring();
		}
	}

	public final RasterScreen[] screens;

	/**
	 * A snapshot taken now; later monitor changes need a new object.
	 */
	public GraphicsDeviceInfo() {
		// Throws HeadlessException when there is no display.
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		RasterScreen[] list = new RasterScreen[devices.length];
		int n = 0;
		for (GraphicsDevice device : devices) {
			// Printers and image buffers are not screens and are left out.
			if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
				list[n++] = new RasterScreen(device);
			}
		}
		// The array was sized for all devices; copyOf trims it to the raster screens found.
		screens = Arrays.copyOf(list, n);
		Arrays.sort(screens, new Comparator<RasterScreen>() {
			public int compare(RasterScreen s1, RasterScreen s2) {
				if (s1.bounds.x != s2.bounds.x) {
					return Integer.compare(s1.bounds.x, s2.bounds.x);
				}
				// Screens at the same position keep device order, since the object sort is stable.
				return Integer.compare(s1.bounds.y, s2.bounds.y);
			}
		});
	}

}
