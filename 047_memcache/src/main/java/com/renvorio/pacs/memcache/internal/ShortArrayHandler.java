/*
 * Lets short[] arrays be held in the cache by mapping each array to a group ID made of a type
 * prefix and its element count, and by building CachedShortGroup instances for them.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.PrimitiveArrayHandler;

/**
 * handles short[] objects - these can be stored
 * within the cache.
 */
public class ShortArrayHandler extends PrimitiveArrayHandler
{

	public ShortArrayHandler(DataCache dataCache)
	{
		super(GroupHash.SHORT_PREFIX, 2, dataCache);
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length)
	{
		// With a multiplier of 2, a length of 200 gives a group sized for 100 shorts.
		return new CachedShortGroup(length / sizeMultiplier, dataCache);
	}

	@Override
	public Object getGroupID(CacheID id, Object object)
	{
		// Same key form as GroupHash.getShortGroup: the prefix ORed with the element count.
		return prefix | (long)((short[])object).length;
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object object) {
		// Uses the array's own element count with no division, matching the count in its group ID.
		return new CachedShortGroup(((short[])object).length, dataCache);
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object[] parametrization) {
		return null;
	}

}
