package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IPersistentCache;

import org.dcm4che3.data.Attributes;

/**
 * Pixel data held in the cache as a {@link ByteArrayContainer}, encoded in the given transfer
 * syntax. Read it through {@link PixelDataReader}.
 */
public class CachedPixelDataInfo implements IPixelDataInfo {

	/**
	 * One persistent cache is shared by all instances. It is fetched when the class is
	 * initialized.
	 */
	private static final IPersistentCache cache = DataCacheProviderFactory.getPersistentCache();

	private final String transferSyntaxUID;
	/**
	 * The id is fixed at construction. setCacheID keeps the interface default, which throws
	 * UnsupportedOperationException.
	 */
	private final CacheID cacheID;
	private final Attributes description;

	public CachedPixelDataInfo(String transferSyntaxUID, CacheID cacheID, Attributes description) {
		this.transferSyntaxUID = transferSyntaxUID;
		this.cacheID = cacheID;
		this.description = description;
	}

	/**
	 * Puts data into the cache under a new temporary id; the caller removes it from the cache
	 * when it is no longer needed.
	 */
	public static CachedPixelDataInfo createPDI(String transferSyntaxUID, byte[] data, Attributes description) {
		// A temporary id is used because createPDI has no stable key for the data. Nothing here
		// removes the entry, so the caller owns it.
		CacheID cacheID = cache.createNewTemporaryCacheID();
		cache.addPersistentObject(new ByteArrayContainer(data), ByteArrayContainer.class, cacheID);
		return new CachedPixelDataInfo(transferSyntaxUID, cacheID, description);
	}

	@Override
	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	@Override
	public Attributes getDescription() {
		return description;
	}

	@Override
	public Class<?> getDataClass() {
		return ByteArrayContainer.class;
	}

	@Override
	public CacheID getCacheID() {
		return cacheID;
	}

	/**
	 * The data is only in the cache, under {@link #getCacheID()}.
	 */
	@Override
	public Object getData() {
		// This is always null. Readers go through getCacheID() and getDataClass(), which is always
		// ByteArrayContainer.
		return null;
	}

	@Override
	public boolean isLossless() {
		// Unlike the decoded infos, this does not read Lossy Image Compression here. The decision
		// is left to PixelDataInfoUtilities.
		return PixelDataInfoUtilities.isLossless(this);
	}
}
