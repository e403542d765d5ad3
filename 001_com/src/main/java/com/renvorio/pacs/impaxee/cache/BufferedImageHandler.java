/*
 * Chooses cache groups for BufferedImages by size and creates BufferedImageGroups for them. Keys
 * come from a CacheID's group name "WxH", from an image's own dimensions, or from allocation
 * parameters. They are GroupKey objects, except that a CacheID without a group yields the plain
 * class-name prefix. init must be called first, since it sets the prefix and cache.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import java.awt.image.BufferedImage;

public class BufferedImageHandler implements ICachedObjectHandler {

	private static final ALogger LOG = ALogger.getLogger(BufferedImageHandler.class);

	/**
	 * Keys are equal by width and height only; the hash adds the outer prefix's hash to w*h, so
	 * 4x6 and 6x4 share a hash but are not equal.
	 */
	class GroupKey {
		private final int w;
		private final int h;

		private GroupKey(int w, int h) {
			this.w = w;
			this.h = h;
		}

		public int hashCode() {
			return prefix.hashCode() + w * h;
		}

		public boolean equals(Object obj) {
			if (obj != null && obj instanceof GroupKey) {
				GroupKey o2 = (GroupKey) obj;
				return this.w == o2.w && this.h == o2.h;
			}
			return false;
		}
	}

	private String prefix;
	private DataCache cache;

	public BufferedImageHandler() {
	}

	@Override
	public void init(final DataCache c) {
		this.cache = c;
		prefix = getClass().getName();
	}

	/**
	 * Parses "WxH" at the first 'x', and a nonpositive side takes the other side's value, e.g.
	 * "0x256" gives GroupKey(256,256); any parse failure is logged and returns null.
	 */
	@Override
	public Object getGroupID(CacheID id, long length) {
		if (id.getGroup() != null)
			try {
				String grp = id.getGroup();
				String w_str = grp.substring(0,grp.indexOf('x'));
				String h_str = grp.substring(w_str.length()+1);
				int width = Integer.parseInt( w_str);
				int height = Integer.parseInt( h_str);
				// A nonpositive side is replaced by the other side before the key is built.
				if (width <= 0 || height <= 0) {
					if (width <= 0)
						width = height;
					if (height <= 0)
						height = width;
					return new GroupKey(width, height);
				} else {
					return new GroupKey(width, height);
				}
			} catch (Exception e) {
				LOG.error("non recoverable group");
				return null;
			}
		return prefix;
	}

	@Override
	public Object getGroupID(final CacheID id, final Object object) {
		return new GroupKey(((BufferedImage) object).getWidth(), ((BufferedImage) object).getHeight());
	}

	/**
	 * Uses the same parsing, but a nonpositive side selects the constructor that also receives the
	 * CacheID, so BufferedImageGroup can recover that side from the cached file's length; a
	 * CacheID without a group yields null.
	 */
	@Override
	public ICachedObjectGroup createGroup(final CacheID id, long length) {
		if (id.getGroup() != null)
			try {
				String grp = id.getGroup();
				String w_str = grp.substring(0,grp.indexOf('x'));
				String h_str = grp.substring(w_str.length()+1);
				int width = Integer.parseInt( w_str);
				int height = Integer.parseInt( h_str);
				if (width <= 0 || height <= 0) {
					if (width <= 0)
						width = height;
					if (height <= 0)
						height = width;
					return new BufferedImageGroup(cache, width, height, id);
				}
				return new BufferedImageGroup(cache, width, height);
			} catch (Exception e) {
				LOG.error("non recoverable group");
				return null;
			}
		return null;
	}

	/**
	 * When both key sides are positive, the group is sized from the first two parameters.
	 */
	@Override
	public ICachedObjectGroup createGroup(final Object id, final Object[] parametrization) {
		final int width = ((GroupKey) id).w;
		final int height = ((GroupKey) id).h;
		if (width > 0 && height > 0)
			return new BufferedImageGroup(cache, ((Number) parametrization[0]).intValue(), ((Number) parametrization[1])
					.intValue());
		return new BufferedImageGroup(cache, ((Number) parametrization[0]).intValue(),
				((Number) parametrization[1]).intValue(), (CacheID) id);
	}

	@Override
	public ICachedObjectGroup createGroup(final Object id, final Object object) {
		BufferedImage bufferedImage = (BufferedImage) object;
		final int width = ((GroupKey) id).w;
		final int height = ((GroupKey) id).h;
		if (width > 0 && height > 0)
			return new BufferedImageGroup(cache, bufferedImage.getWidth(), bufferedImage.getHeight());
		return new BufferedImageGroup(cache, bufferedImage.getWidth(), bufferedImage.getHeight(), (CacheID) id);
	}

	/**
	 * The parameters must be Integer objects, since they are cast directly.
	 */
	@Override
	public Object getGroupID(final Object[] parametrization) {
		return new GroupKey((Integer) parametrization[0], (Integer) parametrization[1]);
	}

}
