/*
 * Holds the heights to prerender for a source and falls back to a single height of 32 when the
 * heights are null or empty.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.PIconSource;

abstract class AbstractPIconSource implements PIconSource {

	private final int[] defaultIconHeights;

	AbstractPIconSource(int... defaultIconHeights) {
		if (defaultIconHeights == null || defaultIconHeights.length == 0) {
			this.defaultIconHeights = new int[] { 32 };
		} else {
			this.defaultIconHeights = defaultIconHeights;
		}
	}

	@Override
	public int[] getDefaultIconHeights() {
		return defaultIconHeights;
	}

}
