package com.renvorio.pacs.listtext.print;

/**
 * Stands for "no resolution known" (0 DPI); the device decides.
 */
public class InvalidResolution implements IFilmBoxResolution {

	@Override
	public int getResolutionDPI() {
		return 0;
	}

	@Override
	public int getFeedResolutionDPI() {
		return 0;
	}

	@Override
	public int getCrossFeedResolutionDPI() {
		return 0;
	}

	@Override
	public String toString() {
		// Shown as a dash instead of "0 DPI" wherever resolutions are listed.
		return "-";
	}
}
