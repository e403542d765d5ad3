/*
 * Maps BufferedImageBuffer objects and their allocation parameters to cache group keys, and
 * creates one BufferedImageBufferGroup per key. init must run first, because it sets the prefix
 * and cache that every other method uses. The object path and the parameter path build the same
 * key string, so a given width, height and type always meet in one group.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

public class BufferedImageBufferCachedObjectHandler implements ICachedObjectHandler {

	private String prefix;
	private DataCache cache;

	@Override
	public void init(DataCache c) {
		this.cache = c;
		prefix = getClass().getName();
	}

	/**
	 * Length-only lookups get the bare prefix, while createGroup for a CacheID and length is
	 * unsupported.
	 */
	@Override
	public Object getGroupID(CacheID id, long length) {
		return prefix;
	}

	@Override
	public Object getGroupID(CacheID id, Object object) {
		BufferedImageBuffer bib = (BufferedImageBuffer) object;
		return getString(bib.getWidth(), bib.getHeight(), bib.getType());
	}

	@Override
	public ICachedObjectGroup createGroup(CacheID id, long length) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object[] parametrization) {
		return new BufferedImageBufferGroup(cache, ((Number) parametrization[0]).intValue(),
				((Number) parametrization[1]).intValue(), ((Number) parametrization[2]).intValue());
	}

	@Override
	public ICachedObjectGroup createGroup(Object id, Object object) {
		BufferedImageBuffer bib = (BufferedImageBuffer) object;
		return new BufferedImageBufferGroup(cache, bib.getWidth(), bib.getHeight(), bib.getType());
	}

	@Override
	public Object getGroupID(Object[] parametrization) {
		return getString(((Number) parametrization[0]).intValue(), ((Number) parametrization[1]).intValue(),
				((Number) parametrization[2]).intValue());
	}

	/**
	 * The key is the class name followed by width, height and type, e.g. prefix + "640x480x1".
	 */
	private Object getString(final int width, final int height, final int type) {
		return prefix + width + "x" + height + "x" + type;
	}

}
