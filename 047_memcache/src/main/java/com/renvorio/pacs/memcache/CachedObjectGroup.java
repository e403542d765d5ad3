/*
 * Manages one group's cached objects across an optional anonymous pool of reusable objects, a
 * personalized LRU and a persistent LRU, and registers items in the data cache's shared global
 * LRU. allocateObject reuses objects in a fixed order: the pool, then a fresh object if memory
 * allows and the footprint need not stay small, then the bottom of the personalized list, then of
 * the persistent list, and finally a fresh object. Subclasses decide whether allocation is
 * allowed.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.internal.GlobalLRU;

public abstract class CachedObjectGroup extends AbstractCacheGroup {

	private static final ALogger logger = ALogger.getLogger(CachedObjectGroup.class);

	protected AnonymousItemStack anonymous;
	protected GroupLRU personalized;
	protected GroupLRU persistent;
	protected GlobalLRU global;

	public CachedObjectGroup(DataCache dataCache, boolean poolSupported) {
		super(dataCache);
		// With a null data cache all four fields stay null; isEmpty and usesPool tolerate that.
		if (null != dataCache) {
			// Without pool support, anonymous stays null, which makes free a no-op and sends
			// allocateObject straight to allocateNew.
			if (poolSupported)
				anonymous = new AnonymousItemStack(dataCache.getGlobalLRU());
			personalized = new PersonalizedGroupLRU(dataCache.getGlobalLRU());
			persistent = new PersistentGroupLRU(dataCache.getGlobalLRU(), dataCache.getParameters());
			global = dataCache.getGlobalLRU();
		}
	}

	@Override
	public void putPersonalized(Object object, CacheID id, int priority) {
		CacheItem item = new CacheItem(object, id, ItemState.PERSONALIZED, this, priority);
		// The item is registered globally under its id before it joins the personalized list.
		global.put(id, item);
		personalized.addAtBottom(item, item.getPriority());
	}

	@Override
	public Object allocateObject(boolean clear, int priority) {
		if (null == anonymous)
			return allocateNew();

		Object array = anonymous.popNonEmpty();
		if (null != array) {
			if (clear)
				clear(array);
			return array; // got object from anonymous pool. return
		}
		// no free anonymous items, check memory situation
		if (!dataCache.getParameters().keepFootprintSmall() && isAllocationAllowed())
			return allocateNew();

		// The unsynchronized check only skips the claim cheaply; claimNonEmpty can still return
		// null, in which case the next source is tried.
		if (personalized.hasClaimableItemsUnsynced(priority)) { // unsynchronized check, so the call does not block here
			array = personalized.claimNonEmpty(priority);
			if (null != array) {
				// got personalized bottom. return
				if (clear)
					clear(array);
				return array;
			}
		}
		if (persistent.hasClaimableItemsUnsynced(priority)) { // unsynchronized check, so the call does not block here
			array = persistent.claimNonEmpty(priority);
			if (null != array) {
				// got persistent bottom. return
				if (clear)
					clear(array);
				return array;
			}
		}

		// nothing could be reused, allocate a new object
		return allocateNew();
	}

	@Override
	public void addPersistent(Object object, CacheID id, int priority) {
		CacheItem item = addPersistentInternal(object, id, priority);
		if (null != item)
			persistent.addAtBottom(item, item.getPriority());
	}

	@Override
	public void free(Object object) {
		if (null == anonymous)
			return;

		// The freed object gets an item without an id, which removeItem ignores.
		CacheItem item = new CacheItem(object, this);
		anonymous.pushSynced(item);
		dataCache.getGlobalLRU().put(item);

	}

	@Override
	public void touch(CacheItem item, CacheID id) {
		global.touch(item);
		touchLocally(item, id);
	}

	@Override
	public void touchLocally(CacheItem item, CacheID id) {
		// Touching moves the item to the bottom of the persistent list with its current priority.
		persistent.addAtBottom(item, item.getPriority());
	}

	@Override
	public Object getPersistent(CacheItem item, CacheID id) {
		persistent.addAtBottom(item, item.getPriority());
		return super.getPersistent(item, id);
	}

	@Override
	public void removeItem(CacheItem item) {
		CacheID id = item.getID();
		// Only items with an id are removed, and removal is attempted on both lists.
		if (id != null) {
			personalized.remove(item);
			persistent.remove(item);
		}
	}

	public void dumpContent(boolean verbose) {
		logger.info("anonymous:");
		anonymous.dumpContent(verbose);
		logger.info("personalized:");
		personalized.dumpContent(verbose);
		logger.info("persistent:");
		persistent.dumpContent(verbose);
		logger.info("global:");
		dataCache.getGlobalLRU().dumpContent(verbose);
	}

	/**
	 * allocateObject consults this only when keepFootprintSmall is off; true lets it return a
	 * fresh object before reclaiming cached ones.
	 */
	public abstract boolean isAllocationAllowed();

	@Override
	public void priorityChanged(CacheItem cacheItem) {
		IPersistenceQueue pq = dataCache.getPersistenceQueue();
		// A priority change updates the persistence queue and the global order, then repositions
		// the item in both group lists.
		pq.updatePriority(cacheItem);
		global.touch(cacheItem);
		persistent.changePriority(cacheItem, cacheItem.getPriority(), true);
		personalized.changePriority(cacheItem, cacheItem.getPriority(), true);
	}

	@Override
	public boolean isEmpty() {
		if (persistent != null && !persistent.isEmpty())
			return false;
		if (personalized != null && !personalized.isEmpty())
			return false;
		if (anonymous != null && !anonymous.isEmpty())
			return false;

		return true;
	}

	@Override
	public void addPersistent(CacheItem item) {
		persistent.addAtBottom(item, item.getPriority());
	}

	@Override
	public boolean usesPool() {
	    return anonymous != null;
    }

	@Override
    public void removeAnonymousItem(CacheItem item) {
		// Groups without a pool cannot own anonymous items.
		if (anonymous == null)
			throw new IllegalStateException("anonymous item managed by non anonymous group");
	    anonymous.remove(item);
	    global.removeAnonymousSynced(item);
    }

}
