package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.DefaultIconFactory;
import com.renvorio.pacs.data.shared.icon.IIconCache;
import com.renvorio.pacs.data.shared.icon.IIconInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class defines a default cache for all the icons of any listed icon
 * provider. The icon provider stores its icon after it has loaded it with
 * {@link #putIcon(String, IIconInfo)}. The key is the unique identifier to the
 * icon.
 * 
 * An icon provider can check with {@link #hasIcon(String)}, using the key,
 * whether an icon is available. If it is, the icon can be retrieved (again)
 * with {@link #getIcon(String)}. The oldest entries are dropped once the cache
 * holds more than {@value #MAX_LOAD_FACTOR} icons.
 * 
 * 
 */
public class DefaultIconCache implements IIconCache {

	/**
	 * This is an entry limit, not a load factor: the 3001st distinct key evicts the oldest.
	 */
	private static final int MAX_LOAD_FACTOR = 3000;
	private static final DefaultIconCache instance = new DefaultIconCache();
	private Map<String, IIconInfo> icons;

	public static DefaultIconCache getInstance() {
		return instance;
	}

	private DefaultIconCache() {
		// Entries are kept in insertion order. get does not refresh an entry, and re-putting an
		// existing key keeps its position.
		icons = new ConstrainedHashMap<String, IIconInfo>(MAX_LOAD_FACTOR);
	}

	@Override
	public IIconInfo getDefaultIcon(final String sopClassUID) {
		return DefaultIconFactory.getInstance().getDefaultIcon(sopClassUID);
	}

	@Override
	public void putIcon(final String key, final IIconInfo iconInfo) {
		icons.put(key, iconInfo);
	}

	@Override
	public boolean hasIcon(String key) {
		return icons.containsKey(key);
	}

	@Override
	public IIconInfo getIcon(final String key) {
		return icons.get(key);
	}

	private static class ConstrainedHashMap<K, V> extends LinkedHashMap<K, V> {

		private final int maxEntries;

		public ConstrainedHashMap(final int maxEntries) {
			this.maxEntries = maxEntries;
		}

		/**
		 * Runs after each put. Returning true drops the eldest entry, which keeps the size at or
		 * below maxEntries.
		 */
		@Override
		protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
			return size() > maxEntries;
		}
	}
}
