package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IPersistentCache;

/**
 * Provide the data from the cache.
 * <p>
 * Once retrieve the data reference with {@link #getData()}, the data remains in memory to access it without costs retrieving from the cache.
 * <p>
 * In order to release the data, call {@link #releaseData}. If all data readers are release then they will be eligible for removal from the cache.
 * 
 */
public class PixelDataReader {
	
	private static final IPersistentCache cache = DataCacheProviderFactory.getPersistentCache();
	
	private final IPixelDataInfo pixelDataInfo;

	public PixelDataReader(IPixelDataInfo pixelDataInfo) {
		this.pixelDataInfo = pixelDataInfo;
	}
	
	/**
	 * Provides the persistent data.
	 * <p>
	 * Once retrieve the data reference with this method, the data remains in memory to access it without costs retrieving from the cache.
	 * <p>
	 * In order to release the data, call {@link #releaseData}. If all data references are release then they will be eligible for removal from the cache.
	 * 
	 * @return the persistent data identified by {@link IPixelDataInfo#getCacheID()}, or the data of the {@link IPixelDataInfo} if it has no cache ID. Byte arrays are returned wrapped in a {@link ByteArrayContainer}.
	 * @throws IllegalStateException if the cached data class is a short array or an int array.
	 */	public synchronized Object getData() {
		if (pixelDataInfo.getCacheID() != null) {
			// The declared data class decides how the cached entry is read. Each reference call
			// must be matched by releaseData so the entry can leave the cache.
			if (pixelDataInfo.getDataClass() == ByteArrayContainer.class) {
				return cache.referencePersistentObject(pixelDataInfo.getCacheID(), ByteArrayContainer.class);
			} else if (pixelDataInfo.getDataClass() == byte[].class) {
				return new ByteArrayContainer(cache.referencePersistentBytes(pixelDataInfo.getCacheID()));
			} else if (pixelDataInfo.getDataClass() == short[].class) {
				// Cached short and int arrays cannot be served through this reader.
				throw new IllegalStateException();
			} else if (pixelDataInfo.getDataClass() == int[].class) {
				throw new IllegalStateException();
			} else {
				return null;
			}
		} else {
			// Without a cache ID nothing is referenced, so releaseData does nothing here.
			Object result = pixelDataInfo.getData();
			if (result instanceof byte[]) {
				return new ByteArrayContainer((byte[])result);
			} else {
				return result;
			}
		}
	}
	
	/**
	 * Release the data reference. 
	 * If all data references are released then the data will be eligible for removal from the cache.
	 */
	public synchronized void releaseData() {
		if (pixelDataInfo.getCacheID() != null) {
			cache.releaseReference(pixelDataInfo.getCacheID());
		}
	}
}
