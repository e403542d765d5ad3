package com.renvorio.pacs.memcache;

import com.renvorio.pacs.memcache.internal.GlobalLRU;
import com.renvorio.pacs.tools.PriorityQueue;

import java.util.Iterator;

/**
 * This contains the Last Recently Used list for one group.
 */
public abstract class GroupLRU extends PriorityQueue<CacheItem>
{
	/**
	 * Shared with the data cache. Subclasses remove claimed items from it.
	 */
	protected GlobalLRU globalLRU;

	/**
	 * Creates a new empty list.
	 * @param globalLRU the data cache's global LRU container.
	 */
	public GroupLRU (GlobalLRU globalLRU)
	{
		// The arguments 31 match the level 31 that the iterators below start from.
		super(31,31);
		this.globalLRU = globalLRU;
	}
	
	/**
	 * Finds an item in the LRU to reclaim from memory.
	 * @param priority the priority for which claimable items are looked up.
	 * @return the data of the claimed item, or null if no item was obtained.
	 */
	public abstract Object claimNonEmpty (int priority);
	
	/**
	 * Removes the element with the specified key from this list.
	 * 
	 * @param key
	 *        The key of the element that should be removed.
	 * @return the result of the underlying queue's remove operation.
	 */
	public synchronized int remove (CacheItem key)
	{
		// Synchronized on this list so removal does not race with claim scans.
		return super.remove(key);
	}
	
	/**
	 * Does nothing in this implementation.
	 */
	public synchronized void dumpContent (boolean showPersonalized)
	{
	}
	
	/**
	 * Returns true if an element is in state WRITING or PERSISTENT.
	 */
	public synchronized boolean hasUnwrittenElements()
	{
		// Scans from level 31. An item found in WRITING or PERSISTENT state stops the scan with
		// true.
		for (Iterator<CacheItem> iter = iterator(31); iter.hasNext();)
		{
			CacheItem item = iter.next();
			// The state is read without the item's lock, so the answer is only a snapshot.
			ItemState state = item.getUnsyncedState();
			if (state == ItemState.WRITING
					|| state == ItemState.PERSISTENT)
				return true;
		}
		return false;
	}
}
