/*
 * Wraps one DPI value as a film box resolution whose feed, cross-feed and general resolution all
 * return that same value.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;

public class MyResolution implements IFilmBoxResolution {
	private int resolution;

	public MyResolution(int res) {
		resolution= res;
	}

	public int getCrossFeedResolutionDPI() {
		return resolution;
	}

	public int getFeedResolutionDPI() {
		return resolution;
	}

	public int getResolutionDPI() {
		return resolution;
	}

}
