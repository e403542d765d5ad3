/*
 * Base icon that puts a shared memory-sensitive cache in front of the subclass's image creation.
 * Each instance owns a temporary CacheID. getImage and getImageAsync first look up that ID and
 * only build the image through the subclass when nothing is cached. Images enter the cache only
 * through release.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemorySensitiveCache;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;

import java.awt.image.BufferedImage;

public abstract class AbstractIconInfo implements IIconInfo {

	private static final IMemorySensitiveCache cache = DataCacheProviderFactory.getMemorySensitiveCache();
	/**
	 * Created per instance at construction time, so each icon has its own cache slot.
	 */
	private CacheID cacheID = cache.createNewTemporaryCacheID();
	protected boolean isDefaultIcon = false;

	protected abstract BufferedImage getImageInt() throws IconException;

	@Override
	public BufferedImage getImage() throws IconException {
		BufferedImage img = (BufferedImage) cache.getContentObject(cacheID);
		if (null == img) {
			// The newly built image is returned but not stored here; only release stores it.
			img = getImageInt();
		}
		return img;
	}

	protected abstract BufferedImage getImageAsyncInt(IIconProviderListener iconProviderListener) throws IconException;

	@Override
	public BufferedImage getImageAsync(IIconProviderListener iconProviderListener) throws IconException {
		BufferedImage img = (BufferedImage) cache.getContentObject(cacheID);
		if (null != img) {
			return img;
		}
		return getImageAsyncInt(iconProviderListener);
	}

	@Override
	public boolean isDefaultIcon() {
		return isDefaultIcon;
	}

	@Override
	public void release(BufferedImage image) {
		// After flushing, the image is stored under this icon's ID, so a later getImage can reuse
		// it instead of rebuilding it.
		image.flush();
		cache.putContentObject(image, cacheID);
	}
}
