package com.renvorio.pacs.impaxee.iconprovider;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;

/**
 * Implementations are registered under EXT_PT with a "class" attribute.
 */
public interface IDisplaySetIconProvider {

	public static final String EXT_PT = "com.renvorio.pacs.impaxee.DisplaySetIconProvider";

	/**
	 * @return An icon for the display set or null if no or no suitable icon is available
	 */
	PIcon getIcon(IDisplaySet ds);
}
