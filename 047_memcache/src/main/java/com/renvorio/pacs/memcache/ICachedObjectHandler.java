package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;

public interface ICachedObjectHandler
{
	/**
	 * Identifier under which handler implementations are looked up.
	 */
	public static final String OBJECT_HANDLER_EXT_PT = "com.renvorio.pacs.memcache.CachedObjectHandler";
	
	/**
	 * Is called upon activation to set the data cache.
	 * @param dc the data cache to be initialized for.
	 */
	public abstract void init (DataCache dc);
	
	/**
	 * Gets a group ID from an id to cache by.
	 * @param data the ID of the element.
	 * @param lengthHint the length of the element.
	 * @return a group ID where this element will be cached, 
	 * 				or null to reject caching of this element.
	 */
	public Object getGroupID  (CacheID data, long lengthHint);
	
	/**
	 * Gets a group ID from an id to cache by.
	 * @param data the ID of the element.
	 * @param lengthHint a hint describing the element.
	 * @return a group ID where this element will be cached, 
	 * 				or null to reject caching of this element.
	 */
	public Object getGroupID  (CacheID data, Object lengthHint);
	
	/**
	 * Creates a new group for the specified id and length.
	 * @param id the id of the element
	 * @param length the length of the element
	 * @return a new group for handling the content
	 */
	public ICachedObjectGroup createGroup  (CacheID id, long length);

	/**
	 * Creates a new group for the specified group name.
	 * @param groupName a name of the group to create
	 * @param calculationID the id that specifies the content of the group
	 * @return a new group for handling the content
	 */
	public ICachedObjectGroup createGroup  (Object groupName, Object calculationID);
	
	/**
	 * Creates a new group for the specified group name.
	 * @param groupName the group name to create elements from.
	 * @param calculationID an array of objects from which the group should be derived
	 * @return a new group for handling the content
	 */
	public ICachedObjectGroup createGroup  (Object groupName, Object[] calculationID);

	/**
	 * Gets the group id for the specified parameters.
	 * 
	 * @param elements the parameters from which the group id is derived.
	 * @return a group id
	 */
	public Object getGroupID (Object[] elements);
}
