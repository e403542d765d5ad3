package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.CacheWriteProblem;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.internal.GlobalLRU;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This abstract class provides the common behaviour of all cache groups:
 * adding items to the global LRU, reading items from and writing items to
 * the persistent storage of the group.
 * <p>
 * Subclasses implement the actual I/O (readPersistent(CacheID, Object) and
 * writePersistent(Object, CacheID)).
 */
public abstract class AbstractCacheGroup implements ICachedObjectGroup {

	protected static final ALogger log = ALogger.getLogger(AbstractCacheGroup.class);

	protected static final boolean DEBUG_LOG_ENABLED = log.isDebugEnabled();

	protected static final boolean TRACE_LOG_ENABLED = log.isTraceEnabled();


	private static final int MAXIMUM_WRITE_ERRORS = 10;

	private static AtomicInteger currentWriteErrorCount = new AtomicInteger(0);


	protected DataCache dataCache;

	public AbstractCacheGroup(DataCache dataCache) {
		this.dataCache = dataCache;
	}

	/**
	 * adds an object as persistent in the cache group to the cache.
	 *
	 * @param object
	 * 	the object to write into the cache
	 *
	 * @param id
	 * 	the id of the object in the cache
	 *
	 * @return
	 * 	returns the Item associated with the object, or null if an item with
	 * 	this id already exists and is not deleted.
	 */
	protected CacheItem addPersistentInternal(Object object, CacheID id, int priority) {
		// A live item owned by another group is removed from that group and the global LRU first,
		// so the lookup under the write lock below sees no stale entry for this id.
		GlobalLRU global = dataCache.getGlobalLRU();
		CacheItem item = global.get(id);
		if (item != null && item.getPersistenceGroup() != this) {
			item.getPersistenceGroup().removeGlobally(item);
		}
		// The lookup, insert and resurrection run under the global write lock so two threads
		// adding the same id cannot both create an item.
		global.lockForWrite();
		try {
			item = global.getUnsynced(id);
			if (item == null) {
				item = createItem(object, id, priority);
				global.putUnsynced(id, item);
			} else {
				synchronized (item) {
					// Only a deleted item may be reused; an item in any other state means the id
					// is already cached, and the caller gets null.
					if (item.getUnsyncedState() == ItemState.DELETED) {
						item.resurrect(object);
						item.setStateUnsynced(ItemState.PERSISTENT);
						item.setPriority(priority);
					} else {
						return null;
					}
				}
			}
		} finally {
			global.unlockForWrite();
		}
		IPersistenceQueue pq = dataCache.getPersistenceQueue();
		// The persistence queue is fed only after the write lock is released, so queueing never
		// happens while the global lock is held.
		pq.addAtBottom(item);
		return item;
	}


	@Override
	public CacheItem createItem(Object payload, CacheID id, int priority) {
		return new CacheItem(payload, id, this, priority);
	}

	/**
	 * Gets an existing object (as persistent) from the cache, identified by the
	 * ID It also sets the associated item to the top of the LRU list.
	 *
	 * @param id
	 * 	the identifier of the object to get
	 *
	 * @return -
	 */
	@Override
	public Object getPersistent(CacheItem item, CacheID id) {
		return getPersistentInternal(item, id);
	}

	/**
	 * @see #getPersistent
	 */
	protected Object getPersistentInternal(CacheItem item, CacheID id) {
		Object ret = item.getItemReferenceSynced();
		if (ret != null) {
			dataCache.getGlobalLRU().touch(item);
			return ret;
		}
		// readPersistent adds a reference that pins the data; it is dropped again only after the
		// payload has been fetched into ret.
		readPersistent(item);
		dataCache.getGlobalLRU().touch(item);
		ret = item.getItemReferenceSynced();
		item.releaseReferenceSynced();
		// A read that produced no data is reported as a NullPointerException instead of returning
		// null to the caller.
		if (ret == null) {
			throw new NullPointerException();
		}
		return ret;
	}


	/**
	 * Reads an object from the cache and deposits it at the given CacheItem.
	 *
	 * @param item
	 * 	the item to read the data for
	 */
	public void readPersistent(CacheItem item) {
		Object data;
		synchronized (item) {
			if (item.getUnsyncedState() == ItemState.DELETED) {
				throw new IllegalArgumentException("id not known to cache " + item.getID());
			}
			// The reference is taken before any early return, so waiting readers also hold the
			// data until the caller releases it.
			item.addReferenceUnsynced();
			if (item.getUnsyncedState() == ItemState.READING) {
				// Another thread is already loading this item; wait for it to leave READING
				// instead of reading twice.
				while (item.getUnsyncedState() == ItemState.READING) {
					try {
						item.wait();
					} catch (InterruptedException e) { /* ignore */ }
				}
				return;
			} else if (item.dataAvailableUnsynced()) {
				return;
			} else {
				// Entering READING under the item lock makes this thread the only reader; the
				// actual I/O happens outside that lock.
				item.setStateUnsynced(ItemState.READING);
				item.notify();
			}
			data = null;
		}
		try {
			data = allocateObject(false, item.getPriority());
			// The group monitor serializes all disk I/O of this group; notifyAll wakes threads
			// waiting on the group.
			synchronized (this) {

				if (TRACE_LOG_ENABLED) {
					log.trace("Start reading from disk: " + item.getID());
				}
				data = readPersistent(item.getID(), data);

				notifyAll();
			}
			synchronized (item) {
				if (item.getUnsyncedState() == ItemState.DELETED) {
					throw new IllegalArgumentException("id not known to cache " + item.getID());
				}
				item.setDataUnsynced(data);
				item.setStateUnsynced(ItemState.PERSONALIZED);
				item.notifyAll();
			}
		} catch (Exception e) {
			synchronized (item) {
				item.setDataUnsynced(null);
				if (item.getUnsyncedState() != ItemState.DELETED) {
					item.setStateUnsynced(ItemState.PERSONALIZED);
				}
				// On failure the reference taken above is dropped, because the caller never
				// receives data to release it.
				item.releaseReferenceSynced();
				item.notifyAll();
			}
			// A deletion during the read is reported as IllegalArgumentException instead of as a
			// critical I/O error.
			if (item.getUnsyncedState() == ItemState.DELETED) {
				throw new IllegalArgumentException();
			}
			log.error("Critical problem:", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Write an object to the cache group. @see getSizeEstimate()
	 *
	 * @param item - the item to be written to the cache
	 */
	@Override
	public void writePersistent(CacheItem item) {
		Object data;
		synchronized (item) {
			// PERSONALIZED means the item is already written, and DELETED needs no write, so both
			// return without I/O.
			if (item.getUnsyncedState() == ItemState.PERSONALIZED) {
				return;
			} else if (item.getUnsyncedState() == ItemState.DELETED) {
				return;
			}
			if (item.getUnsyncedState() == ItemState.PERSISTENT) {
				item.setStateUnsynced(ItemState.WRITING);
			} else {
				// In a state that waits while writing, this thread waits until that write finishes
				// or the item is deleted, then returns without writing.
				if (item.getUnsyncedState().waitWhileWriting()) {
					do {
						if (!item.getUnsyncedState().waitWhileWriting()) {
							return;
						}
						try {
							item.wait();
						} catch (InterruptedException e) { /* ignore */ }
					} while (item.getUnsyncedState() != ItemState.DELETED);
					return;
				}
			}
			item.addReferenceUnsynced();
			data = item.getItemUnsynced();
			item.notify();
		}
		try {
			synchronized (this) {
				if (TRACE_LOG_ENABLED) {
					log.trace("Start writing to disk: " + item.getID());
				}
				writePersistent(data, item.getID());
				notify();
			}
			synchronized (item) {
				// A change made during the write moves the item from MODIFIED back to PERSISTENT
				// so it is written again; only an unchanged WRITING item becomes PERSONALIZED and
				// is counted on disk.
				if (item.getUnsyncedState() == ItemState.WRITING) {
					item.setStateUnsynced(ItemState.PERSONALIZED);
					dataCache.getOnDisk().put(item, getSizeEstimate(data));
				} else if (item.getUnsyncedState() == ItemState.MODIFIED) {
					item.setStateUnsynced(ItemState.PERSISTENT);
				}
				item.releaseReferenceSynced();
				item.notify();
			}
		} catch (Exception e) {
			synchronized (item) {
				// A failed write still leaves WRITING, so no thread waits forever; the data is not
				// recorded as being on disk.
				item.setStateUnsynced(ItemState.PERSONALIZED);
				item.releaseReferenceSynced();
				item.notify();
			}
			log.error("error writing persistence", e);
			increaseWriteErrorCount();
		}
	}


	private static void increaseWriteErrorCount() {
		// The count is shared by all groups and never reset; only the tenth failure sends the
		// event, so later failures send nothing.
		if (currentWriteErrorCount.incrementAndGet() == MAXIMUM_WRITE_ERRORS) {
			IEventEngine engine = EventEngineFactory.getInstance();
			IEvent event = engine.createEvent(engine.getEventID("ERROR_NOTIFICATION"));
			event.setActionInfo(ActionInfo.SINGLE);
			event.setPayload(new CacheWriteProblem());
			event.setDestination(null, "lta.error");
			engine.sendEvent(event);
		}
	}


	/**
	 * Removes an item from the cache
	 *
	 * @param item
	 * 	item to remove
	 */
	@Override
	public void removeGlobally(CacheItem item) {
		removeItem(item);
		dataCache.getGlobalLRU().remove(item);
	}

	/**
	 * this method should be called after sequences of commits of objects
	 */
	@Override
	public void flush() {
		// does nothing by default
	}

	@Override
	public String[] getItemMembers() {
		return null;
	}

	@Override
	public Object allocateObject(boolean clear, Object[] parametrization, int priority) {
		return allocateObject(clear, priority);
	}

	@Override
	public boolean isDestroyed() {
		return false;
	}

	@Override
	public void dispose() {
		// Nothing to do.
	}


	@Override
	public String getGroupAttribute(String name) throws IOException {
		throw new UnsupportedOperationException(
			"get group attributes is not supported in this cache group"
		);
	}

	@Override
	public void setGroupAttribute(String name, String value) throws IOException {
		throw new UnsupportedOperationException(
			"set group attributes is not supported in this cache group"
		);
	}

	@Override
	public void deleteGroupAttribute(String name) throws IOException {
		throw new UnsupportedOperationException(
			"delete group attributes is not supported in this cache group"
		);
	}

}
