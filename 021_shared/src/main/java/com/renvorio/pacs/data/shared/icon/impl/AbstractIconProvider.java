/*
 * Base icon provider in which every instance shares the DefaultIconCache singleton. Availability
 * is answered by the data's key in that cache, and default icons are resolved through
 * DefaultIconFactory by the data's SOP class UID.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.DefaultIconFactory;
import com.renvorio.pacs.data.shared.icon.IIconCache;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * Abstract {@link IIconProvider} implementation to be used as a base class for
 * all concrete icon providers.
 * 
 * 
 */
public abstract class AbstractIconProvider implements IIconProvider {

	protected IIconCache iconCache;

	public AbstractIconProvider() {
		iconCache = DefaultIconCache.getInstance();
	}

	@Override
	public boolean isIconAvailable(IObjectInfo dataInfo) {
		// True only after some provider has put an icon under this key.
		return iconCache.hasIcon(dataInfo.getKey());
	}

	@Override
	public IIconCache getIconCache() {
		return iconCache;
	}

	@Override
	public IIconInfo getDefaultIcon(IObjectInfo dataInfo) {
		return DefaultIconFactory.getInstance().getDefaultIcon(dataInfo.getSOPClassUID());
	}
}
