package com.renvorio.pacs.base.swing.icon;

import javax.swing.Icon;

/**
 * Supplies the monochrome preference and the heights at which a loadable icon prerenders its
 * default renditions.
 */
public interface PIconSettings {

	/**
	 * Checks if the icon is preferred on a monochrome monitor. Elsewhere fill
	 * colors may be used for drawing.
	 * 
	 * @return true if the PIcon shall be installed in a monochrome version
	 */
	boolean isMonochromePreferred();

	/**
	 * Determines how the icon should be scaled. The first element of the array
	 * is the default.
	 * 
	 * @param originalIcon
	 *            the icon itself
	 * @return the height in pixels for which the PIcon shall be installed
	 */
	int[] getDefaultIconHeights( Icon originalIcon );
	
}
