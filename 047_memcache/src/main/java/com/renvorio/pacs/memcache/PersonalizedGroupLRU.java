package com.renvorio.pacs.memcache;

import com.renvorio.pacs.memcache.internal.GlobalLRU;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The LRU queue for only personalized objects. This is used in groups which
 * do not support paging.
 *
 */

public class PersonalizedGroupLRU extends GroupLRU
{
	 /**
	 * Creates a new empty list.
	 * @param globalLRU the data cache's global LRU container.
	 */
	public PersonalizedGroupLRU(GlobalLRU globalLRU)
	{
		super(globalLRU);
	}
	
	public Object claimNonEmpty (int priority)
	{
		// Check without locking. It is repeated inside the lock.
		if (!hasClaimableItemsUnsynced(priority))
			return null;
		Object data;
		Object toRemove = null;
		CacheItem item;
		synchronized (this)
		{
			if (!hasClaimableItemsUnsynced(priority))
				return null;
			// Take items from the list until one could be claimed
			for (Iterator<CacheItem> iter = iterator(31); ;)
			{
				item = iter.next();
				// Each visited item is removed even if it cannot be claimed. That is why all
				// removed items must also leave the global LRU.
				iter.remove();
				data = item.claimItemSynced();
				// Collect the removed items for removal from the global LRU
				if (toRemove == null)
					toRemove = item;
				else if (toRemove instanceof List)
					((List<CacheItem>) toRemove).add(item);
				else
				{
					List<CacheItem> toRemoveList = new ArrayList<>();
					toRemoveList.add((CacheItem)toRemove);
					toRemoveList.add(item);
					toRemove = toRemoveList;
				}
				if (data != null)
					break;
				// If the queue runs out with nothing claimed, null is returned after the cleanup.
				if (!iter.hasNext())
					break;
			}
		}
		if (toRemove instanceof List)
		{
			// The global LRU is updated outside this list's lock, which avoids holding both locks.
			globalLRU.removeAll((List<CacheItem>)toRemove);
		}
		else
			globalLRU.remove(((CacheItem)toRemove));
		return data;
	}
}
