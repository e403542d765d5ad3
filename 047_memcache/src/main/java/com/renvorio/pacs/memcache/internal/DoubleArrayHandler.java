/*
 * Handles double arrays for the cache: a group ID is a fixed prefix OR-ed with the array length,
 * and new groups are CachedDoubleGroup instances built from freeId divided by sizeMultiplier.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.PrimitiveArrayHandler;

/**
 * A <code>double</code> array handler
 */
public class DoubleArrayHandler extends PrimitiveArrayHandler {

    public DoubleArrayHandler(DataCache dataCache) {
        super(0xf000000000000000L, 8, dataCache);
    }

    @Override
    public ICachedObjectGroup createGroup(CacheID id, long freeId) {
    	return new CachedDoubleGroup(freeId / sizeMultiplier, dataCache);
    }
    
    @Override
    public Object getGroupID(CacheID id, Object obj) {
        // OR-ing the length into the prefix yields one group ID per array length; a 100-element
        // array gives prefix | 100.
        return prefix | ((double[]) obj).length;
    }

    @Override
    public ICachedObjectGroup createGroup(Object typeID, Object length) {
        return null;
    }

	@Override
	public ICachedObjectGroup createGroup(Object typeID, Object[] length) {
		return null;
	}
}
