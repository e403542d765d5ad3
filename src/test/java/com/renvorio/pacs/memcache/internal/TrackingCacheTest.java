package com.renvorio.pacs.memcache.internal;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.IDataCacheProvider;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The tracking wrapper around a cache: who holds a persistent item, and when its storage may be used again.
 */
class TrackingCacheTest {

	@Test
	void anItemReferencedTwiceAndReleasedTwiceMayBeAllocatedAgain() {
		byte[] storage = new byte[4];
		// a delegate that answers every reference and every allocation with the same array
		IDataCacheProvider delegate = (IDataCacheProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataCacheProvider.class }, (proxy, method, args) -> method.getReturnType() == byte[].class ? storage : null);
		TrackingCache cache = new TrackingCache(delegate);
		CacheID id = new CacheID("group", 1);

		cache.referencePersistentBytes(id);
		cache.referencePersistentBytes(id);
		cache.releaseReference(id);
		cache.releaseReference(id);

		assertSame(storage, cache.allocBytes(4));
	}

	@Test
	void aPersistentObjectIsLookedUpWithItsType() {
		// a delegate that finds an object only when told its type, as a disk cache does
		IDataCacheProvider delegate = (IDataCacheProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataCacheProvider.class }, (proxy, method, args) -> args != null && args.length == 2 && args[1] == String.class ? "found" : null);
		TrackingCache cache = new TrackingCache(delegate);

		assertSame("found", cache.referencePersistentObject(new CacheID("group", 1), String.class));
	}
}
