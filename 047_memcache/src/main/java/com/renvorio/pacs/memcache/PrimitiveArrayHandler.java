package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;

/**
 * Base group handler for objects based upon Java primitive arrays.
 * The group ID combines the handler's prefix with the length divided by
 * the size multiplier.
 *
 */
public abstract class PrimitiveArrayHandler implements ICachedObjectHandler
{
	protected long prefix;
	protected long sizeMultiplier;
	protected DataCache dataCache;
	public PrimitiveArrayHandler (long prefix, int sizeMultiplier, DataCache dataCache)
	{
		this.prefix = prefix;
		this.sizeMultiplier = sizeMultiplier;
		this.dataCache = dataCache;
	}

	public Object getGroupID (CacheID data, long length)
	{
		// A negative length rejects caching, since null means reject.
		if (length < 0)
			return null;
		// The prefix is ORed with the length in multiplier units. With a multiplier of 2, a length
		// of 1000 gives prefix | 500. The prefix bits must not overlap the quotient.
		return prefix | (length / sizeMultiplier);
	}
	
	public Object getGroupID (Object[] parametrization)
	{
		// The first parameter must be a Long already in multiplier units. It is not divided here.
		return prefix | (Long)parametrization[0];
	}
	
	public void init (DataCache dc)
	{
		this.dataCache = dc;
	}
}
