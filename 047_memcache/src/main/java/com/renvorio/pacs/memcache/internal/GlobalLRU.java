/*
 * Tracks cache items in two structures: a map from CacheID to item, and a priority queue into
 * which items are re-added at the bottom under their priority. A read-write lock guards both
 * structures. Most mutating calls try the write lock without blocking; if it is held, they record
 * the change as a DelayedWriteJob in queuedWrites instead of waiting. The thread that releases the
 * write lock through unlockForWrite replays those jobs in arrival order before the lock is
 * actually freed. Methods named Unsynced take no lock of their own.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.ItemState;
import com.renvorio.pacs.tools.PriorityQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps one global LRU list ("least recently used"). The list contains the {@link CacheItem items} the cache
 * manages.
 */
public class GlobalLRU {
	private static final ALogger LOGGER = ALogger.getLogger(GlobalLRU.class);

	/**
	 * Represents one deferred mutation. Its commit runs either while unlockForWrite replays the
	 * queue or under the read lock in runAsyncWithReadlock.
	 */
	public static abstract class DelayedWriteJob{
		public abstract void commit();
	}

	private class DelayedPutJob extends DelayedWriteJob {
		private final CacheItem item;
		public DelayedPutJob(CacheItem item) {
			super();
			this.item = item;
		}
		@Override
		public void commit() {
			lru.addAtBottomUnsynced(item, item.getPriority());
		}
	}
	private class DelayedRemoveJob extends DelayedWriteJob {
		private final CacheItem item;
		public DelayedRemoveJob(CacheItem item) {
			super();
			this.item = item;
		}
		@Override
		public void commit() {
			id2item.remove(item.getID());
			lru.removeAndGetUnsynced(item);
		}
		
	}
	private class DelayedRemoveAnonymousJob extends DelayedWriteJob {
		private final CacheItem item;
		public DelayedRemoveAnonymousJob(CacheItem item) {
			super();
			this.item = item;
		}
		@Override
		public void commit() {
			// Changes only the queue; any map entry for the item's ID stays.
			lru.remove(item);
		}
		
	}
	private class DelayedRemoveAllJob extends DelayedWriteJob {
		private final List<CacheItem> items;
		public DelayedRemoveAllJob(List<CacheItem> items) {
			super();
			this.items = items;
		}
		@Override
		public void commit() {
			doRemoveAll(items);
		}
	}
	private class DelayedTouchJob extends DelayedWriteJob {
		private final CacheItem item;
		public DelayedTouchJob(CacheItem item) {
			super();
			this.item = item;
		}
		@Override
		public void commit() {
			lru.addAtBottomUnsynced(item, item.getPriority());
		}
	}
	
	
	private Map<CacheID, CacheItem> id2item = new HashMap<CacheID, CacheItem>();
	private PriorityQueue<CacheItem> lru = new PriorityQueue<CacheItem>(31 , 31);
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();

	/**
	 * Holds mutations recorded while the write lock was busy. It is guarded by its own monitor and
	 * is cleared only by unlockForWrite.
	 */
	private List<DelayedWriteJob> queuedWrites = new ArrayList<DelayedWriteJob>();
	/**
	 * Set while the queue is replayed. A nested unlockForWrite on the replaying thread then only
	 * releases one hold of the reentrant write lock instead of starting a second replay.
	 */
	private volatile boolean isPlayingBack;
	
	
	/**
	 * Runs the job at once under the read lock if that lock can be taken. Otherwise it retries
	 * inside the queuedWrites monitor, where a second failure appends the job for the next
	 * write-lock release to replay.
	 */
	public void runAsyncWithReadlock(DelayedWriteJob job) {
		if (readLock.tryLock()) {
			try {
				job.commit();
			} finally {
				readLock.unlock();
				boolean hasQueuedFollowUps;
				synchronized (queuedWrites) {
					hasQueuedFollowUps = !queuedWrites.isEmpty();
				}
				// lockForWrite blocks until all readers leave, and unlockForWrite then drains the
				// jobs queued in the meantime.
				if (hasQueuedFollowUps) {
					lockForWrite();
					unlockForWrite();
				}
			}
		} else {
			boolean runJob = false;
			synchronized (queuedWrites) {
				if (readLock.tryLock())
					runJob = true;
				else
					queuedWrites.add(job);
			}
			if (runJob) {
				try {
					job.commit();
				} finally {
					readLock.unlock();
					boolean hasQueuedFollowUps;
					synchronized (queuedWrites) {
						hasQueuedFollowUps = !queuedWrites.isEmpty();
					}
					if (hasQueuedFollowUps) {
						lockForWrite();
						unlockForWrite();
					}
				}
			}
		}
	}
	
	/**
	 * Adds an item at the bottom of the lru. Items are only added at the bottom.
	 * @param item
	 */
	public void put(CacheItem item) {
		if (writeLock.tryLock()) {
			try {
				lru.addAtBottomUnsynced(item, item.getPriority());
			} finally {
				unlockForWrite();
			}
		} else {
			synchronized (queuedWrites) {
				// Retrying inside the monitor closes a race. unlockForWrite checks the queue and
				// releases the lock while holding this same monitor, so either the lock is free
				// now or the job is appended before that final check and gets replayed.
				if (writeLock.tryLock()) {
					try {
						lru.addAtBottomUnsynced(item, item.getPriority());
					} finally {
						unlockForWrite();
					}
				} else {
					queuedWrites.add(new DelayedPutJob(item));
				}
			}
		}
	}

	/**
	 * Blocks for the write lock, unlike the tryLock-based methods. The old item for the ID is
	 * taken out of its management group and out of the queue only when its group differs.
	 * Otherwise only the map entry is replaced before the new item goes to the bottom.
	 */
	public void put(CacheID id, CacheItem item) {
		writeLock.lock();
		try {
			CacheItem oldItem = id2item.remove(id);
			if (oldItem != null) {
				if (oldItem.getManagementGroup() != item.getManagementGroup()) {
					LOGGER.debug("group change for " + item.getID());
					oldItem.getManagementGroup().removeItem(oldItem);
					lru.removeAndGetUnsynced(oldItem);
				}
			}
			id2item.put(id, item);
			lru.addAtBottomUnsynced(item, item.getPriority());
		} finally {
			unlockForWrite();
		}
	}

	/**
	 * Same steps as put(CacheID, CacheItem), but without taking the lock.
	 */
	public void putUnsynced(CacheID id, CacheItem item) {
		CacheItem oldItem = id2item.remove(id);
		if (oldItem != null) {
			if (oldItem.getManagementGroup() != item.getManagementGroup()) {
				LOGGER.debug("group change for " + item.getID());
				oldItem.getManagementGroup().removeItem(oldItem);
				lru.removeAndGetUnsynced(oldItem);
			}
		}
		id2item.put(id, item);
		lru.addAtBottomUnsynced(item, item.getPriority());
	}

	/**
	 * returns a cacheitem for an id if available.
	 * 
	 * @param id
	 * @return
	 */
	public CacheItem get(CacheID id) {
		readLock.lock();
		try {
			return id2item.get(id);
		} finally {
			readLock.unlock();
		}
	}

	public CacheItem getUnsynced(CacheID id) {
		return id2item.get(id);
	}
	
	public boolean hasItem(CacheID id) {
		readLock.lock();
		try {
			return id2item.containsKey(id);
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Puts this item at the end of the list, that is: marks the item as most recently used.
	 * @param item
	 */
	public void touch(CacheItem item) {
		if (writeLock.tryLock()) {
			try {
				lru.addAtBottomUnsynced(item, item.getPriority());
			} finally {
				unlockForWrite();
			}
		} else {
			synchronized (queuedWrites) {
				if (writeLock.tryLock()) {
					try {
						lru.addAtBottomUnsynced(item, item.getPriority());
					} finally {
						unlockForWrite();
					}
				} else {
					queuedWrites.add(new DelayedTouchJob(item));
				}
			}
		}
	}

	/**
	 * Lists the group names of all IDs that have items in the LRU.
	 * @return
	 */
	public Set<String> getGroupNames() {
		Set<String> groupNames = new HashSet<String>();
		// Reads id2item without taking a lock; duplicate group names collapse in the set.
		for (CacheID id : id2item.keySet()) {
			groupNames.add(id.getGroup());
		}
		return groupNames;
	}

	/**
	 * Returns an iterator over the items for the given priority. You have to render the LRU writing locked (see {@link #lockForWrite()}) in order to remove items using the iterator.  
	 * @return
	 */
	public Iterator<CacheItem> getItemIterator(int priority) {
		return lru.iterator(priority);
	}

	/**
	 * Removes this item from the LRU. 
	 * @param item
	 */
	public void remove(CacheItem item) {
		if (writeLock.tryLock()) {
			try {
				id2item.remove(item.getID());
				lru.removeAndGetUnsynced(item);
			} finally {
				unlockForWrite();
			}
		} else {
			synchronized (queuedWrites) {
				if (writeLock.tryLock()) {
					try {
						id2item.remove(item.getID());
						lru.removeAndGetUnsynced(item);
					} finally {
						unlockForWrite();
					}
				} else {
					queuedWrites.add(new DelayedRemoveJob(item));
				}
			}
		}
	}

	/**
	 * Removes the given items from the LRU. WARNING this writing locks the LRU, in order to avoid concurrent modifications to
	 * the iterator of the lru !!!
	 */
	public synchronized void removeAll(List<CacheItem> items) {
		if (writeLock.tryLock()) {
			try {
				doRemoveAll(items);
			} finally {
				unlockForWrite();
			}
		} else {
			synchronized (queuedWrites) {
				if (writeLock.tryLock()) {
					try {
						doRemoveAll(items);
					} finally {
						unlockForWrite();
					}
				} else {
					queuedWrites.add(new DelayedRemoveAllJob(items));
				}
			}
		}
	}
	private void doRemoveAll(List<CacheItem> items) {
		// Each listed item leaves both the map and the queue.
		for (int i = 0; i < items.size(); i++) {
			CacheItem item = items.get(i);
			id2item.remove(item.getID());
			lru.removeAndGetUnsynced(item);
		}
	}

	
	
	public void removeAnonymousSynced(CacheItem item) {
		if (writeLock.tryLock()) {
			try {
				lru.remove(item);
			} finally {
				unlockForWrite();
			}
		} else {
			synchronized (queuedWrites) {
				if (writeLock.tryLock()) {
					try {
						lru.remove(item);
					} finally {
						unlockForWrite();
					}
				} else {
					queuedWrites.add(new DelayedRemoveAnonymousJob(item));
				}
			}
		}
	}
	
	
	public CacheItem consumeSynced(CacheID id) {
		// Blocks for the write lock and returns the removed map entry, or null if the ID has no
		// entry.
		writeLock.lock();
		try {
			CacheItem item;
			item = id2item.remove(id);
			lru.removeAndGetUnsynced(item);
			return item;
		} finally {
			unlockForWrite();
		}
	}

	public void dumpContent(boolean verbose) {
		// Returns before locking when debug logging is off.
		if (!LOGGER.isDebugEnabled())
			return;
		readLock.lock();
		try {
			if (!verbose) {
				LOGGER.debug("size:" + id2item.size());
			} else {
				int aCount = 0;
				int puCount = 0;
				int prCount = 0;
				int persCount = 0;
				// Items in any other state are not counted, so the four totals can sum to less
				// than the map size.
				for (CacheItem item : id2item.values()) {
					ItemState state = item.getUnsyncedState();
					if (state == ItemState.ANONYMOUS) {
						aCount++;
						continue;
					}
					if (state == ItemState.PERSONALIZED) {
						// Personalized items are split by whether their data is still available:
						// pr counts those with data, pu those without.
						if (item.dataAvailableUnsynced())
							prCount++;
						else
							puCount++;
						continue;
					}
					if (state == ItemState.PERSISTENT) {
						persCount++;
						continue;
					}
				}
				LOGGER.debug("CACHE CONTENT: a=" + aCount + " pu=" + puCount + " pr=" + prCount + " pers=" + persCount);
			}

		} finally {
			readLock.unlock();
		}
	}

	public int size() {
		// Reads the map size without taking a lock.
		return id2item.size();
	}

	public void lockForWrite() {
		writeLock.lock();
	}

	public void unlockForWrite() {
		// On a nested release during a replay, this drops one hold and leaves draining to the
		// outer call.
		if (isPlayingBack) {
			writeLock.unlock();
			return;
		}
		isPlayingBack = true;
		
		// replay the writes queued while the lock was held, then release it
		int currentIndex = 0;
		while (true) {
			final int queueSize;
			synchronized (queuedWrites) {
				queueSize = queuedWrites.size();
				// The final size check, the unlock and the clear all happen inside the monitor, so
				// no writer can append between the last check and the release. A writer arriving
				// later finds the lock free on its retry.
				if (queueSize == currentIndex) {
					writeLock.unlock();
					queuedWrites.clear();
					isPlayingBack = false;
					break;
				}
			}
			// Jobs run outside the monitor, so writers can keep appending while they run. Example:
			// 3 jobs are queued and 2 more are appended during replay. The first pass runs indexes
			// 0 to 2 and the second runs 3 to 4. The third pass sees size 5 equal to index 5 and
			// releases the lock.
			for (;currentIndex<queueSize; currentIndex++) {
				DelayedWriteJob job = queuedWrites.get(currentIndex);
				try {
					job.commit();
				} catch(Exception e) {
					LOGGER.error("Executing delayed write job failed", e);
				}
			}
			
		}
		
	}

	public void lockForRead() {
		readLock.lock();
	}

	public void unlockForRead() {
		readLock.unlock();
	}

}
