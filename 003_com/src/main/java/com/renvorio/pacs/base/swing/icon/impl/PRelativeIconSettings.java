/*
 * Derives one default height from the icon being rendered by multiplying its height by a fixed
 * factor.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;

import javax.swing.Icon;

public class PRelativeIconSettings implements PIconSettings {

	private final boolean isMonochromeMonitor;
	private final double scalingFactor;

	public PRelativeIconSettings( boolean isMonochromeMonitor, double scalingFactor ) {
		this.isMonochromeMonitor = isMonochromeMonitor;
		this.scalingFactor = scalingFactor;
	}

	public boolean isMonochromePreferred() {
		return isMonochromeMonitor;
	}

	public int[] getDefaultIconHeights(Icon originalIcon) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: height 21 with
		// factor 1.5 gives 31.5 + 0.5 = 32.
		return new int[] { (int) (originalIcon.getIconHeight() * scalingFactor + 0.5) };
	}

}
