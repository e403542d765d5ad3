package com.renvorio.pacs.listtext.swingx.icon;

/**
 * Listener for icon load events.
 *
 */
public interface PIconListener
{

	/**
	 * Called on icon load.
	 * 
	 * @param loadedIcon
	 *            The icon that has been loaded.
	 */
	void iconLoaded(PIcon loadedIcon);
}
