/*
 * Supplies a fixed list of default heights that ignores the icon being rendered, and uses 32 when
 * no heights are given.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;

import javax.swing.Icon;

public class PAbsoluteIconSettings implements PIconSettings {

	private final boolean isMonochromeMonitor;
	private final int[] defaultIconHeights;

	public PAbsoluteIconSettings( boolean isMonochromeMonitor, int... defaultIconHeights ) {
		this.isMonochromeMonitor = isMonochromeMonitor;
		if ( defaultIconHeights == null || defaultIconHeights.length == 0) {
			this.defaultIconHeights = new int[] { 32 };
		} else {
			// The caller's array is kept and returned as given. Its first element is the height at
			// which the default icon is rendered.
			this.defaultIconHeights = defaultIconHeights;
		}
	}

	public boolean isMonochromePreferred() {
		return isMonochromeMonitor;
	}

	public int[] getDefaultIconHeights(Icon originalIcon) {
		return defaultIconHeights;
	}

}
