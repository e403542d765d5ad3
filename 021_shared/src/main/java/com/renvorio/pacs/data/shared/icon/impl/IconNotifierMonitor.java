/*
 * Holds the single IconNotifier thread, which is created and started when the class initializes,
 * and forwards requests to its queue.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

public final class IconNotifierMonitor {

	private IconNotifier iconNotifier = null;
	private static final IconNotifierMonitor instance = new IconNotifierMonitor();

	private IconNotifierMonitor() {
		iconNotifier = new IconNotifier();
		// The thread runs an endless loop, and nothing here stops it.
		iconNotifier.start();
	}

	public static IconNotifierMonitor getInstance() {
		return instance;
	}

	public void add(final IObjectInfo dataInfo, final IIconProviderListener listener, final IIconProvider iconProvider, int frameNumber) {
		iconNotifier.add(dataInfo, listener, iconProvider, frameNumber);
	}
}
