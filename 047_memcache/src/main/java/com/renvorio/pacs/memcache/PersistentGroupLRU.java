package com.renvorio.pacs.memcache;

import com.renvorio.pacs.memcache.internal.GlobalLRU;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The LRU queue for groups which support persistence. When an item is removed,
 * the data is written to the underlying persistence layer and only then removed
 * from the managed memory.
 *
 */
public class PersistentGroupLRU extends GroupLRU
{
	private CacheParameters cacheParameters;

	/**
	 * Creates a new empty list.
	 * @param globalLRU the data cache's global LRU container.
	 * @param cacheParameters the parameters of the cache 
	 */
	public PersistentGroupLRU(GlobalLRU globalLRU, CacheParameters cacheParameters)
	{
		super(globalLRU);
		this.cacheParameters = cacheParameters;
	}
	
	public Object claimNonEmpty (int priority)
	{
		// Quick check without locking. A false positive is caught again inside the synchronized
		// block.
		if (!hasClaimableItemsUnsynced(priority) || !cacheParameters.usePersistentStorage())
			// Don't even try to enter the synchronized block or try doing IO
			// operations when we don't know whether we have something to
			// claim
			return null;
		// Items that stayed PERSISTENT after being written are recorded here, so later rounds skip
		// them and the loop cannot repeat forever on them.
		HashMap<CacheItem, CacheItem> alreadyTried = null;
		Object ret = null;
		while (true)
		{
			CacheItem item;
			synchronized (this)
			{
				if (!hasClaimableItemsUnsynced(priority))
					return null;
				// There is no hasNext check before the first next. This relies on the re-check
				// above that claimable items exist.
				for (Iterator<CacheItem> iter = iterator(31); ; )
				{
					item = iter.next();
					// Skip items which were already tried
					if (item.isClaimableUnsynced()
							&& (alreadyTried == null
							|| !alreadyTried.containsKey(item)))
					{
						if (item.getUnsyncedState() == ItemState.PERSONALIZED)
						{
							ret = item.claimItemSynced();
							if (ret != null)
							{
								// A claimed personalized item is taken out of this list right
								// away, while the lock is still held.
								iter.remove();
								// Wake up threads waiting on this list
								notify();
								return ret;
							}
						}
						else
						{
							// A reference is taken instead of a claim, so that the item stays
							// pinned while it is written outside the lock.
							ret = item.getItemReferenceSynced();
						}
						if (ret != null)
							// A reference to this item was obtained
							break;
					}
					if (!iter.hasNext())
						return null;
				}
			}
			// Prefer allocating a new object if enough memory is free
			if (Runtime.getRuntime().freeMemory() 
					> Math.max(10000000L, item.getManagementGroup().getSizeEstimate(null) * 5L))
				try
				{
					Object ret2 = item.getManagementGroup().allocateNew();
					if (ret2 != null)
					{
						// The pin must be released, or the item would stay referenced.
						item.releaseReferenceSynced();
						return ret2;
					}
				}
				catch (OutOfMemoryError e)
				{
					// Continue normal removing
				}
			// Written outside the lock so that other threads can use the list during disk IO.
			item.writePersistent();
			if (item.getUnsyncedState() == ItemState.PERSISTENT)
			{
				if (alreadyTried == null)
					alreadyTried = new HashMap<>();
				alreadyTried.put(item, item);
			}
			// On failure the loop rescans from the start under the lock.
			ret = item.releaseReferenceAndClaimItemSynced();
			if (ret != null)
			{
				// The item was claimed; remove it from this list before using it
				synchronized (this)
				{
					removeAndGetUnsynced(item);
				}
				return ret;
			}
		}
	}
}
