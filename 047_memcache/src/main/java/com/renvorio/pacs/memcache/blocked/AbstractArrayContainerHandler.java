/*
 * Maps cache IDs to group IDs and data-file paths for array-container groups. The parametrized
 * createGroup always returns the shared allocGroup that a subclass sets up. A null ID or a
 * parametrized request maps to the handler itself, and subclasses use that to tell an allocation
 * request from a file-backed one.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import java.io.File;

public abstract class AbstractArrayContainerHandler implements ICachedObjectHandler {

	protected DataCache dataCache;
	protected AbstractArrayContainerGroup allocGroup;
	
	@Override
	public ICachedObjectGroup createGroup(Object id, Object[] parametrization) {
		return allocGroup;
	}

	@Override
	public Object getGroupID(CacheID id, long length) {
		// With separator '/', the ID string "a/b/img#3" in group "g" gives "g/img". Without a '#',
		// only the group is returned.
		String ids = id.toString();
		int hash = ids.lastIndexOf('#');
		return (hash >= 0)
			? id.getGroup() + File.separatorChar + ids.substring(ids.lastIndexOf(File.separatorChar) + 1, hash)
			: id.getGroup();
	}

	@Override
	public Object getGroupID(CacheID id, Object object) {
		// A null ID maps to the handler itself, which ByteArrayContainerHandler.createGroup
		// answers with the allocation group.
		if(id == null)
			return this;
		return getGroupID(id, -1L);
	}

	@Override
	public Object getGroupID(Object[] parametrization) {
		return this;
	}

	@Override
	public void init(DataCache dataCache) {
		this.dataCache = dataCache;
	}
	
	protected String getFile(CacheID id) {
		// With a '#', the file is everything before the last '#' ("a/b/img#3" gives "a/b/img").
		// Otherwise it is everything before the last separator plus "/bag" ("a/b/img" gives
		// "a/b/bag"). A name with no separator keeps the whole string ("img" gives "img/bag").
		String ids = id.toString();
		int hash = ids.lastIndexOf('#');
		int sep = (hash >= 0)? hash : ids.lastIndexOf(File.separatorChar);
		return ((sep > 0)? ids.substring(0, sep) : ids) + ((hash >= 0)? "": File.separatorChar + "bag");
	}

}
