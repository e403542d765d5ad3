/*
 * Ties TUIDs to arbitrary key objects in one shared synchronized map with weak keys, so an entry
 * disappears once its key is garbage-collected.
 */
package com.renvorio.pacs.instrumentation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This helper class provides functionality to make transactions (TUIDs) globally available.
 * 
 */
public class TUIDRegistry {
	
	private static final Map<Object, String> tuidMap = Collections.synchronizedMap(new WeakHashMap<Object, String>());

	public static String pushTUID(Object key, String tuid) {
		if (tuid == null || key == null) {
			return null;
		}
		return tuidMap.put(key, tuid);
	}

	/**
	 * Returns newkey's previous TUID; if oldkey had none, newkey ends up mapped to null.
	 */
	public static String transferTUID(Object oldkey, Object newkey) {
		if (newkey == null || oldkey == null)
			return null;
		else
			return tuidMap.put(newkey, tuidMap.remove(oldkey));
	}

	public static String popTUID(Object key) {
		if (key == null)
			return null;
		else
			return tuidMap.remove(key);
	}

}
