/*
 * Handles float arrays for the memory cache. It derives a group key from an array's length and
 * builds CachedFloatGroup instances from a length scaled down by the superclass's size multiplier.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.PrimitiveArrayHandler;

public class FloatArrayHandler extends PrimitiveArrayHandler {

	public FloatArrayHandler(DataCache dataCache) {
		super(0xe000000000000000L, 4, dataCache);
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length) {
		// Divides the length by sizeMultiplier before building the group. With a multiplier of 4,
		// a length of 400 passes 100 to the group.
		return new CachedFloatGroup(length / sizeMultiplier, dataCache);
	}

	@Override
	public Object getGroupID(CacheID id, Object object) {
		// ORs the array length into the prefix, so arrays of equal length share one key; a
		// 100-element array gives prefix | 100.
		return prefix | ((float[]) object).length;
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object object) {
		return null;
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object[] parametrization) {
		return null;
	}

}
