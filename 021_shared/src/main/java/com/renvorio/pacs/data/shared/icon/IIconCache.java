/*
 * Key-based icon store contract that also returns default icons by SOP class UID; EXT_PT names its
 * extension point.
 */
package com.renvorio.pacs.data.shared.icon;

public interface IIconCache {

	String EXT_PT = "com.renvorio.pacs.data.shared.IconCacheProvider"; //$NON-NLS-1$

	boolean hasIcon(String key);

	void putIcon(String key, IIconInfo iconInfo);

	IIconInfo getIcon(String key);

	IIconInfo getDefaultIcon(final String sopClassUID);

}
