/*
 * Holds a pixel size per axis and their ratio for an output device. The screen metric uses the
 * configured X size for both axes, and the neutral metric has zero sizes, which count as unset.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.config.Config;

public class OutputDeviceMetric
{
	public static final OutputDeviceMetric screen  = new OutputDeviceMetric ();
	public static final OutputDeviceMetric neutral = new OutputDeviceMetric (0.0, 0.0);

	public final double screenPixelSizeX;
	public final double screenPixelSizeY;

	public final double screenAR;

	public OutputDeviceMetric (double xs, 
							   double ys) {
		screenPixelSizeX = xs;
		screenPixelSizeY = ys;

		// The ratio is X over Y, so 0.2 and 0.25 give 0.8. A zero on either axis gives 1.0.
		if (isScreenPixelSizeSet()) 
			screenAR = screenPixelSizeX / screenPixelSizeY;
		else screenAR = 1.0;
	}

	private OutputDeviceMetric () {
		// Y copies the configured X size, so the ratio is fixed at 1.0.
		screenPixelSizeY = screenPixelSizeX = Config.impaxee.workstation.MONITORS.ScreenPixelSizeX.get();
		screenAR = 1.0;
	}
	
	public boolean isScreenPixelSizeSet() {
		return screenPixelSizeX != 0.0 && screenPixelSizeY != 0.0;
	}
}
