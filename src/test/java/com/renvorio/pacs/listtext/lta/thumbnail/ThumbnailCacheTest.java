/*
 * Builds the chain that a thumbnail load walks, from object to source to icon provider to image,
 * out of dynamic proxies, then asks the shared ThumbnailCache to load one frame and waits on a
 * latch for its listener. It checks the scaled size, that the cache returns the same icon, and
 * that a second request for an equal frame makes no further provider call. The scaling setting is
 * removed in finally.
 */
package com.renvorio.pacs.listtext.lta.thumbnail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

/**
 * Thumbnails of the print dialog: loaded in the background through the icon provider of each
 * object's source, scaled into the 64 x 64 box keeping the aspect ratio, cached, and not loaded
 * again once cached.
 */
class ThumbnailCacheTest {

	/**
	 * Identity-based equals and hashCode let proxies act as map keys. Answers are looked up by
	 * method name alone, ignoring arguments, and any other method throws, so an unexpected call
	 * fails the test.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(ThumbnailCacheTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return p == args[0];
					case "hashCode":
						return System.identityHashCode(p);
					case "toString":
						return type.getSimpleName();
					default:
						if (answers.containsKey(method.getName()))
							return answers.get(method.getName());
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	void thumbnailsAreLoadedScaledAndCached() throws Exception {
		BaseTestPlatform.registerConfiguration();
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// the settings of the "listtext" keys are read; the scale of the thumbnails: the 64 x 64 box
		config.getString("listtext.language");
		config.setDouble("listtext.thumbnailScalingFactor", 1.0);
		try {
			final AtomicInteger loads = new AtomicInteger();
			final IIconInfo image = proxy(IIconInfo.class, Map.of("getImage", new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_GRAY)));
			// Only two-argument getIcon calls are counted and answered; any other call throws.
			IIconProvider provider = (IIconProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IIconProvider.class },
					(p, method, args) -> {
						if (method.getName().equals("getIcon") && args.length == 2) {
							loads.incrementAndGet();
							return image;
						}
						throw new UnsupportedOperationException(method.getName());
					});
			IDataInfoSource source = proxy(IDataInfoSource.class, Map.of("getIconProvider", provider));
			IObjectInfo object = proxy(IObjectInfo.class, Map.of("getSource", source, "getSOPInstanceUID", "1.2.3.4"));
			ThumbnailFrame frame = new ThumbnailFrame(object, 1);

			ThumbnailCache cache = ThumbnailCache.getInstance();
			final Map<ThumbnailFrame, Icon> loaded = new ConcurrentHashMap<>();
			final CountDownLatch done = new CountDownLatch(1);
			cache.addLoadingListener((f, icon) -> {
				loaded.put(f, icon);
				done.countDown();
			});
			cache.requestThumbnailLoading(List.of(frame));
			assertTrue(done.await(10, TimeUnit.SECONDS));

			Icon icon = loaded.get(frame);
			// The 200 x 100 image fits the 64 x 64 box at a factor of 64 / 200 = 0.32, giving 64 x
			// 32.
			assertEquals(64, icon.getIconWidth());
			assertEquals(32, icon.getIconHeight());
			assertSame(icon, cache.getThumbnail(frame));

			// a cached thumbnail is not loaded again
			cache.requestThumbnailLoading(List.of(new ThumbnailFrame(object, 1)));
			// The wait gives the background loader time to act; a fresh but equal frame must be
			// served from the cache, so the count stays at 1.
			Thread.sleep(300);
			assertEquals(1, loads.get());
		} finally {
			// The value is removed in finally so that a failed assertion does not leave the
			// scaling factor set for other tests.
			config.removeValue("listtext.thumbnailScalingFactor");
		}
	}
}
