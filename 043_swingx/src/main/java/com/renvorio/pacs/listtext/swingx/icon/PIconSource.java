/*
 * Describes an icon's origin: a name for logs and the heights to prerender.
 */
package com.renvorio.pacs.listtext.swingx.icon;

public interface PIconSource {

	String getIconName();

	int[] getDefaultIconHeights();

}
