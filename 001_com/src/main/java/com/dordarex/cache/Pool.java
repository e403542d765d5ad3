package com.dordarex.cache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.cache.IPersistentCache;

/**
 * Routes int[] buffers either to the persistent cache, when an entry exists for the token, or to
 * the shared memory pool.
 */
public class Pool {
	
	private static IPersistentCache cache = DataCacheProviderFactory.getPersistentCache();
	private static IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
	
	/**
	 * Alloziiert einen int[] aus globalem oder imx2 Pool
	 */
	public static int[] allocPersonalizedInts(int size, CacheID token) {
		// When the token already has an int[] entry, the cached array is referenced instead of
		// allocating; size is then ignored.
		if (cache.exists(int[].class, token)) {
			return cache.referencePersistentInts(token);
		} else {
			return memPool.allocInts(size);
		}		
	}
	
	/**
	 * Released einen int[] an den Pool welcher refernziert wurde
	 * @param modified ob der referenzierte int[] veraendert wurde
	 */
	public static void freePersonalized(int[] obj, CacheID token, boolean modified) {
		// The branch must mirror allocPersonalizedInts: a referenced array is released, a pool
		// array is stored under the token.
		if (cache.exists(int[].class, token)) {
			if (modified) {
				cache.releaseModifiedReference(token);
			} else {
				cache.releaseReference(token);
			}
		} else {
			// A freshly allocated array is handed to the cache under the token, so the next alloc
			// with that token finds it.
			cache.addPersistentInts(obj, token);
		}
	}

}
