package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.tools.IDisposable;

import java.io.IOException;

/**
 * This is the management group which handles references to cached objects.
 */
public interface ICachedObjectGroup extends IDisposable
{
	/**
	 * Allocates an object for use in the cache.
	 * @param useContent whether the object will be used for content.
	 * @param size the size of the item to be allocated
	 * @return the allocated object
	 */
	public Object allocateObject (boolean useContent, int size);

	/**
	 * Allocates an object for use in the cache.
	 * @param useContent whether the object will be used for content.
	 * @param parametrization the parameters describing the object
	 * @param size the size of the item to be allocated
	 * @return the allocated object
	 */
	public Object allocateObject (boolean useContent, Object[] parametrization, int size);
	/**
	 * Writes the given data to the persistent store under the given id.
	 */
	public void writePersistent (Object data, CacheID id) throws IOException;

	/**
	 * This does the reverse operation to
	 * {@link #writePersistent(Object, CacheID)}. The cache id is also
	 * supplied to get the filename.
	 */
	public Object readPersistent (CacheID id, Object data) throws IOException;
	
	/**
	 * Signalizes the cache whether there is data for a given ID in the
	 * persistent store.
	 */
	public boolean persistentItemExists (CacheID id);
	
	/**
	 * Returns the location in the persistent store for the given id.
	 */
	public String getPersistentLocation (CacheID id);
	
	/**
	 * Returns an object to restore the content from the persistent store.
	 * @param item the item to restore
	 * @param id the id of the object to restore
	 * @return the object to use for restoring the data.
	 */
	public Object getPersistent (CacheItem item, CacheID id);

	/**
	 * Gives back an object which was obtained by allocateObject before.
	 * @param anonymous the object which contains the data.
	 */
	public void free (Object anonymous);
	
	/**
	 * Clears the given object.
	 * @param obj
	 */
	public void clear (Object obj);
	/**
	 * Removes the given item from this group.
	 */
	public void removeItem (CacheItem item);
	/**
	 * Removes the given item from this group and from the global cache.
	 */
	public void removeGlobally (CacheItem item);

	/**
	 * Removes the given item from the persistent store.
	 */
	public void removeFromDisk (CacheItem item, boolean globalRemove);
	/**
	 * Returns the estimated number of bytes used by this object.
	 * @param obj
	 */
	public long getSizeEstimate (Object obj);
	/**
	 * Returns the members of this management group.
	 */
	public String[] getItemMembers();
	
	/**
	 * Signalizes that the given item was accessed.
	 * 
	 * @param item
	 * @param id
	 */
	public void touch (CacheItem item, CacheID id);
	/**
	 * Signalizes that the given item was accessed, affecting only this group.
	 * 
	 * @param item
	 * @param id
	 */
	public void touchLocally (CacheItem item, CacheID id);

	/**
	 * Flushes pending operations of this group.
	 */
	public void flush ();
	
	/**
	 * Creates a new cache item for the given object.
	 */
	CacheItem createItem(Object obj, CacheID id, int cacheParameter);

	/**
	 * Returns true if this group keeps its objects in a pool.
	 */
	boolean usesPool();
	
	/**
	 * Returns a group attribute.
	 * @param attrName the name of the attribute to get the value for
	 * @return the value of the attribute
	 * @throws IOException upon I/O Error
	 */
	public String getGroupAttribute (String attrName) throws IOException;
	/**
	 * Sets a group attribute.
	 * @param attrName the name of the attribute to set the value for
	 * @param attrValue the value of the attribute to set. 
	 * @throws IOException upon I/O Error
	 */
	public void setGroupAttribute (String attrName, String attrValue) throws IOException;
	
	/**
	 * Deletes a group attribute.
	 * @param attrName the name of the attribute to delete
	 * @throws IOException upon I/O Error
	 */
	public void deleteGroupAttribute (String attrName) throws IOException;
	
	/**
	 * Tells whether this group has already been disposed.
	 */
	boolean isDestroyed();
	/**
	 * Gets rid of an anonymous CacheItem reference when it is claimed from
	 * the LRU list.
	 * @param item
	 */
	public void removeAnonymousItem (CacheItem item);
	
	/**
	 * Signalizes that the priority of an item has changed.
	 */
	public void priorityChanged (CacheItem cacheItem);

	/**
	 * Tells whether this group currently holds no items.
	 */
	public boolean isEmpty();
	
	/**
	 * Adds a persistent item to this group.
	 */
	void addPersistent (CacheItem cacheItem);
	/**
	 * Returns a new object that can be filled by the user and put into the
	 * cache.
	 */
	public Object allocateNew();
	
	/**
	 * Puts a personalized object into the cache.
	 */
	public void putPersonalized (Object obj, CacheID id, int timeToLive);
	/**
	 * Adds an object to the cache as persistent item.
	 */
	public void addPersistent (Object obj, CacheID id, int timeToLive);
	/**
	 * Writes the given item to the persistent store.
	 * @param item the item to write
	 */
	public void writePersistent(CacheItem item);
}
