package com.renvorio.pacs.memcache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.instrumentation.IInstrumentor;
import com.renvorio.pacs.memcache.blocked.ByteArrayContainerGroup;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Caching image data in memory and on disk: the memory cache (047) as the DataCacheProvider
 * extension point joins it, with disk paging into a cache directory of the test.
 */
class DataCacheTest {

	private static IDataCacheProvider cache;

	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.registerConfiguration();
		BaseTestPlatform.declare(IInstrumentor.EXT_PT, ICachedObjectHandler.OBJECT_HANDLER_EXT_PT);
		// DataCache is added only when no cache provider is registered yet, so running again in
		// the same JVM does not contribute it a second time.
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DataCache.class.getName() + "\" priority=\"100\"/>");
		}
		// Skips the class, rather than failing it, when the configuration lacks the UseDisk key.
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("com.renvorio.memcache.UseDisk"),
				"the configuration was read before the base test source was registered");
		Path dir = Files.createTempDirectory("basecache");
		// Set before getCache(), so the cache is created with the test's temporary directory.
		System.setProperty("config.cache", dir.toString());
		cache = DataCacheProviderFactory.getCache();
	}

	@AfterAll
	static void clearCacheDirectory() {
		// Only the property is cleared; the temporary directory and its files are left in place.
		System.clearProperty("config.cache");
	}

	/**
	 * A fixed seed gives the same bytes on every run, so a failure can be repeated.
	 */
	private static byte[] randomBytes(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	@Test
	void evictsToDiskAndReloads() {
		assertTrue(cache instanceof DataCache);
		CacheID id = cache.createID("basetest", "image1", IDataCacheProvider.PERSISTENCE_TEMPORARY);
		byte[] data = randomBytes(64 * 1024, 1);
		// The check compares against this copy, not against the array that was handed to the
		// cache.
		byte[] copy = data.clone();

		cache.addPersistentBytes(data, id);
		assertTrue(cache.isInMemory(id));

		// free as much memory as possible: the item is written to disk and leaves memory
		cache.ensureFreeMemory(-1L);
		assertFalse(cache.isInMemory(id));
		assertTrue(cache.isInCache(byte[].class, id));

		byte[] reloaded = cache.referencePersistentBytes(id);
		assertArrayEquals(copy, reloaded);
		// Pairs with referencePersistentBytes above.
		cache.releaseReference(id);
	}

	@Test
	void handsContentOutOnceAndRefusesItTwice() {
		CacheID id = cache.createNewTemporaryCacheID();
		byte[] data = randomBytes(1024, 2);
		cache.putContentBytes(data, id);
		// taking the content out gives the same array, and it is then no longer in the cache
		assertSame(data, cache.getContentBytes(id));
		assertFalse(cache.isInMemory(id));

		CacheID other = cache.createNewTemporaryCacheID();
		// The array was taken out above, so it may be put in again under a new ID; only the next
		// put, while it is still held, must throw.
		cache.putContentBytes(data, other);
		try {
			cache.putContentBytes(data, cache.createNewTemporaryCacheID());
			throw new AssertionError("the same array was taken into the cache twice");
		} catch (IllegalStateException expected) {
			// an array can stand in the cache only once
		}
	}

	@Test
	void groupIndexIsSeenWholeWhileAnotherThreadReadsIt() throws Exception {
		DataCache dc = (DataCache) cache;
		String name = "basetest" + File.separatorChar + "indexed";
		File idx = new File(dc.getParameters().getLocation() + File.separatorChar + name + ".idx");
		idx.getParentFile().mkdirs();
		// Each record is "item<i>\n", then a start and an end offset as longs: item3 spans 30 to
		// 40. The count makes reading the file slow enough that the other thread can see an index
		// while it is being filled.
		int n = 50000;
		try (DataOutputStream os = new DataOutputStream(Files.newOutputStream(idx.toPath()))) {
			for (int i = 0; i < n; i++) {
				os.writeBytes("item" + i + "\n");
				os.writeLong(i * 10L);
				os.writeLong(i * 10L + 10);
			}
		}
		ByteArrayContainerGroup group = new ByteArrayContainerGroup(dc, name);
		// Reads the private field "index" by name, so renaming that field in CommonFileGroup
		// breaks this test.
		Field index = CommonFileGroup.class.getDeclaredField("index");
		index.setAccessible(true);
		// one thread reads the index file; another asks for the members as soon as an index shows
		Thread reader = new Thread(group::isEmpty);
		reader.start();
		// Stops waiting once an index appears, or once the reader has ended without one.
		while (index.get(group) == null && reader.isAlive()) {
			Thread.onSpinWait();
		}
		// All n members are expected even though the index may have been seen mid-read, so an
		// index must be visible only when it is complete.
		assertEquals(n, group.getItemMembers().length);
		reader.join();
	}
}
