package com.renvorio.pacs.listtext.print;

/**
 * Resolution of a print device in dots per inch, in feed and cross feed direction.
 */
public interface IFilmBoxResolution {

	/**
	 * All three values are 0 when no resolution is known, as in InvalidResolution.
	 */
	public int getResolutionDPI();

	public int getFeedResolutionDPI();

	public int getCrossFeedResolutionDPI();
}
