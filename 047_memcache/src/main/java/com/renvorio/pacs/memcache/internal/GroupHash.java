package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used to hold the groups of primitive arrays.
 * The groups are hashed by their group ID, which is the array size
 * combined with a type prefix.
 * The map is kept in access order. Once it holds at least 100 groups,
 * the eldest group is removed and disposed if it is empty.
 */
public class GroupHash extends LinkedHashMap<Object, ICachedObjectGroup>
{
	/**
	 * The prefixes occupy the top bits of the key, so a key is the prefix OR'd with the array
	 * length; lengths must stay below bit 60 or they bleed into the prefix bits.
	 */
	public static final long BYTE_PREFIX = 0x8000000000000000l;
	public static final long SHORT_PREFIX = 0x4000000000000000l;
	public static final long INT_PREFIX = 0xc000000000000000l;
	public static final long FLOAT_PREFIX = 0xe000000000000000l;
	public static final long DOUBLE_PREFIX = 0xf000000000000000l;
	
	private final transient DataCache cache;
	
	public GroupHash(DataCache cache)
	{
		// The third argument true keeps the map in access order, so get() moves an entry to the
		// end and the eldest entry is the least recently used group.
		super(331, 0.75f, true);
		this.cache = cache;
	}
	
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<Object, ICachedObjectGroup> eldest)
	{
		ICachedObjectGroup group = eldest.getValue();
		// Below 100 groups nothing is evicted, whatever the initial capacity of 331 allows.
		if(size() < 100)
		{
			return false;
		}
		if(group.isEmpty())
		{
			group.dispose();
			return true;
		}
		else
		{
			//put at the end of access list
			get(eldest.getKey());
			return false;
		}
	}
	
	
	public synchronized ICachedObjectGroup getByteGroup(long size)
	{
		// The key is a boxed Long, so the same length under different prefixes gives distinct
		// groups, e.g. a byte[] and an int[] of length 512.
		Object key = BYTE_PREFIX | size;
		ICachedObjectGroup group = get(key);
		if(group == null)
		{
			group = new CachedByteGroup(size, cache);
			put(key, group);
		}
		return group;
	}
	
	public synchronized ICachedObjectGroup getShortGroup(long size)
	{
		Object key = SHORT_PREFIX | size;
		ICachedObjectGroup group = get(key);
		if(group == null)
		{
			group = new CachedShortGroup(size, cache);
			put(key, group);
		}
		return group;
	}
	
	public synchronized ICachedObjectGroup getIntGroup(long size)
	{
		Object key = INT_PREFIX | size;
		ICachedObjectGroup group = get(key);
		if(group == null)
		{
			group = new CachedIntGroup(size, cache);
			put(key, group);
		}
		return group;
	}
	
	public synchronized ICachedObjectGroup getFloatGroup(long size)
	{
		Object key = FLOAT_PREFIX | size;
		ICachedObjectGroup group = get(key);
		if(group == null)
		{
			group = new CachedFloatGroup(size, cache);
			put(key, group);
		}
		return group;
	}
	
	public synchronized ICachedObjectGroup getDoubleGroup(long size)
	{
		Object key = DOUBLE_PREFIX | size;
		ICachedObjectGroup group = get(key);
		if(group == null)
		{
			group = new CachedDoubleGroup(size, cache);
			put(key, group);
		}
		return group;
	}
	
	
	public void purgeEmptyGroups()
	{
		HashMap<Object, ICachedObjectGroup> copy;
		//copy the group table
		synchronized(this)
		{
			// The copy is taken under the lock so isEmpty() can be checked without holding the map
			// lock for the whole scan.
			copy = new HashMap<Object, ICachedObjectGroup>(this);
		}
		for(Map.Entry<Object, ICachedObjectGroup> element : copy.entrySet())
		{
			ICachedObjectGroup group = element.getValue();
			if(group.isEmpty())
			{
				// Removal and dispose happen together under the lock so no getter hands out a
				// group while it is being disposed.
				synchronized(this)
				{
					if(get(element.getKey()) == group && group.isEmpty())
					{
						remove(element.getKey());
						group.dispose();
					}
				}
			}
		}
	}
}
