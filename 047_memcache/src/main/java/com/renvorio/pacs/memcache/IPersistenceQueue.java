package com.renvorio.pacs.memcache;

/**
 * Interface for a queue of cache items handled by the persistent store.
 */
public interface IPersistenceQueue
{
	/**
	 * Tells whether the queue holds no items.
	 */
	public abstract boolean isEmpty();

	/**
	 * Clears the queue.
	 */
	public abstract void clear();
	
	/**
	 * Takes the next element from the queue. If there is no element, return null.
	 */
	public abstract CacheItem poll();
	
	/**
	 * Adds an element at the bottom of the list.
	 */
	public abstract void addAtBottom(CacheItem id);
	
	/**
	 * Adds an element at the top of the list.
	 */
	public abstract void addAtTop(CacheItem id);
	
	/**
	 * Signalizes that the priority of an item has changed.
	 */
	public abstract void updatePriority(CacheItem cacheItem);

}
