package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

/**
 * This class is used to put and get Icons of type Image_PIXEL
 * 
 *
 */
public class ImagePixelIconProvider extends AbstractIconProvider {

	/**
	 * Puts an icon into the cache
	 * 
	 * @param dataInfo
	 * @param ip - the image Pixel Attribute
	 */
	public void putIcon(IObjectInfo dataInfo, Attributes ip) {
		// Stores under the object's key, so a later put for the same key replaces whatever icon
		// the cache held for it.
		iconCache.putIcon(dataInfo.getKey(), new ImagePixelIconInfo(ip));

	}

	/**
	 * Gets an icon from the cache
	 * 
	 * @param dataInfo
	 * @param frameNumber
	 * @return the cached icon, or the default icon if none is cached
	 */
	public IIconInfo getIcon(IObjectInfo dataInfo, int frameNumber) {
		// The frame number is ignored: all frames of one object share a single cached icon.
		IIconInfo ii = iconCache.getIcon(dataInfo.getKey());
		if (ii != null) {
			return ii;
		}
		
		return getDefaultIcon(dataInfo);
	}
	
	/**
	 * if the icon is not present, notify
	 * the listener when the Icon is available
	 * 
	 * @param dataInfo
	 * @param listener
	 * @param frameNumber
	 */
	public synchronized void getIcon(IObjectInfo dataInfo, IIconProviderListener listener, int frameNumber){
		// Registration is delegated to the notifier monitor, which calls the listener back later;
		// this method itself never loads anything.
		IconNotifierMonitor.getInstance().add(dataInfo, listener, this, frameNumber);
	}
}
