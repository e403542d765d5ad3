/*
 * Lets int[] arrays be held in the cache by giving each array a group ID made of a type prefix and
 * its element count, and by building CachedIntGroup instances to hold them.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.PrimitiveArrayHandler;

/**
 * handles int[] objects - these can be stored
 * within the cache.
 */
public class IntArrayHandler extends PrimitiveArrayHandler
{

	public IntArrayHandler(DataCache dataCache)
	{
		super(GroupHash.INT_PREFIX, 4, dataCache);
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length)
	{
		// Divides the length by the multiplier to get an element count, so 400 with a multiplier
		// of 4 gives a group of 100 ints.
		return new CachedIntGroup(length / sizeMultiplier, dataCache);
	}

	@Override
	public Object getGroupID(CacheID id, Object object)
	{
		// Yields a key of the same form GroupHash.getIntGroup uses, the prefix ORed with the
		// element count.
		return prefix | (long)((int[])object).length;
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
