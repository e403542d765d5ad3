/*
 * Creates one BlockedShortArrayGroup per data file, named by the cache ID string up to its last
 * '#'. Group IDs are the ID's group plus the text between the last separator and the last '#'. The
 * parametrized getGroupID returns null.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import java.io.File;

public class BlockedShortArrayHandler implements ICachedObjectHandler {
	
	private DataCache cache;
	
	public BlockedShortArrayHandler() {}
	public BlockedShortArrayHandler(DataCache dataCache) {
		this.cache = dataCache;
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length) {
		String file = getFile(id, length);
		return new BlockedShortArrayGroup(cache, file, false, length);
	}
	
	private String getFile(CacheID id, long length) {
		String idString = id.toString();
		int idx = idString.lastIndexOf('#');
		// A '#' at index 0 or none at all keeps the whole string; "s/x#4" gives "s/x".
		return (idx>0)? idString.substring(0, idx) : idString;
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object[] parametrization) {
		String file = getFile((CacheID)id, 0);
		// The parametrized form builds the group with length 0.
		return new BlockedShortArrayGroup(cache, file, false, 0);
	}
	
	@Override
	public ICachedObjectGroup createGroup(Object id, Object object) {
		String file = getFile((CacheID)id, ((short[])object).length);
		// The array form passes the array's element count as the length.
		return new BlockedShortArrayGroup(cache, file, false, ((short[])object).length);
	}

	@Override
	public Object getGroupID(CacheID id, long length) {
		// The ID must contain a '#' after its last separator, or substring throws; "a/img#2" in
		// group "g" gives "g/img".
		String idString = id.getID();
		idString = idString.substring(idString.lastIndexOf(File.separatorChar)+1, idString.lastIndexOf('#'));
		return id.getGroup()+File.separator+idString;
	}

	@Override
	public Object getGroupID(CacheID id, Object object) {
		String idString = id.getID();
		idString = idString.substring(idString.lastIndexOf(File.separatorChar)+1, idString.lastIndexOf('#'));
		return id.getGroup()+File.separator+idString;
	}

	@Override
	public Object getGroupID(Object[] parametrization) {
		return null;
	}

	@Override
	public void init(DataCache dc) {
		cache = dc;
	}

}
