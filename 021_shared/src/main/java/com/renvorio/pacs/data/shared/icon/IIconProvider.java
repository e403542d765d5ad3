package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * An icon provider provides an icon for a selected {@link IObjectInfo}.
 * 
 * 
 */
public interface IIconProvider {

	boolean isIconAvailable(IObjectInfo dataInfo);

	/**
	 * The listener overload returns nothing; its icon arrives through the listener.
	 */
	IIconInfo getIcon(IObjectInfo dataInfo, int frameNumber);

	void getIcon(IObjectInfo dataInfo, IIconProviderListener iconProviderListener, int frameNumber);

	IIconInfo getDefaultIcon(IObjectInfo dataInfo);

	IIconCache getIconCache();
}
