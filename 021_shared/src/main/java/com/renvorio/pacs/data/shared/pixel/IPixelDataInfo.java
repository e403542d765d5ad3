package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

import org.dcm4che3.data.Attributes;

/**
 * Pixel data of one frame as delivered by a retriever: either held in the cache under
 * {@link #getCacheID()} or given directly by {@link #getData()}.
 */
public interface IPixelDataInfo {

	/**
	 * @return the transfer syntax the data is encoded in, or null for decoded data
	 */
	public String getTransferSyntaxUID();

	/**
	 * @return the dataset describing the pixel data (image pixel module)
	 */
	public Attributes getDescription();

	/**
	 * @return the class of the data: byte[], short[], int[], ByteArrayContainer or InputStream
	 */
	public Class<?> getDataClass();

	/**
	 * @return the id of the data in the cache, or null if the data is given by getData()
	 */
	public CacheID getCacheID();

	/**
	 * @return the data, if it is not held in the cache
	 */
	public Object getData();

	/**
	 * The decoded infos treat absent Lossy Image Compression, or "00", as lossless.
	 */
	public boolean isLossless();

	/**
	 * Sets the id the data is cached under; only infos whose data is cached later support it.
	 */
	public default void setCacheID(CacheID cacheID) {
		// Infos whose id is fixed, or that hold no cache entry, keep this default and throw.
		throw new UnsupportedOperationException();
	}

	/**
	 * @return where the data comes from, or null if not known
	 */
	public default IInstanceInfo getInstanceInfo() {
		return null;
	}

	/**
	 * @return true if the data can be read without loading it from disk or network
	 */
	public default boolean isDataInCacheMemory() {
		// No cache id means the data comes from getData(), so it counts as already in memory.
		CacheID cacheID = getCacheID();
		return cacheID == null || DataCacheProviderFactory.getPersistentCache().isInMemory(cacheID);
	}
}
