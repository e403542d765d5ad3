/*
 * Pairs a cross-feed and a feed resolution in dots per inch, and the single resolution value is
 * the cross-feed one. The text shows one number when both match, e.g. "300 dpi", and both
 * otherwise, e.g. "600x300 dpi".
 */
package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;

/**
 * A resolution a local printer supports.
 */
class LocalPrintResolution implements IFilmBoxResolution {

	private final int feed;
	private final int crossFeed;

	LocalPrintResolution(int crossFeed, int feed) {
		this.crossFeed = crossFeed;
		this.feed = feed;
	}

	@Override
	public int getResolutionDPI() {
		return crossFeed;
	}

	@Override
	public int getFeedResolutionDPI() {
		return feed;
	}

	@Override
	public int getCrossFeedResolutionDPI() {
		return crossFeed;
	}

	@Override
	public String toString() {
		return crossFeed == feed ? crossFeed + " dpi" : crossFeed + "x" + feed + " dpi"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
