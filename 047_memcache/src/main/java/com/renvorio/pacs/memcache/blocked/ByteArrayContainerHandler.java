/*
 * Handler for byte-array containers. The constructor that takes a cache builds the shared
 * allocation group with no common file, while each file-backed group gets the path that getFile
 * derives from its ID. An ID equal to the handler itself, which getGroupID returns for null IDs,
 * selects the allocation group.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

public class ByteArrayContainerHandler extends AbstractArrayContainerHandler {

	/**
	 * Sets neither the cache nor the allocation group; init later sets only the cache.
	 */
	public ByteArrayContainerHandler() {}
	public ByteArrayContainerHandler(DataCache dataCache) {
		this.dataCache = dataCache;
		this.allocGroup = new ByteArrayContainerGroup(dataCache);
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length) {
		return new ByteArrayContainerGroup(dataCache, getFile(id));
	}
	
	@Override
	public ICachedObjectGroup createGroup(Object id, Object object) {
		if(id == this) {
			return allocGroup;
		}
		return new ByteArrayContainerGroup(dataCache, getFile((CacheID)id));
	}
}
