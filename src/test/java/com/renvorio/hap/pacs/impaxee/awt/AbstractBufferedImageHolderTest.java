package com.renvorio.hap.pacs.impaxee.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.cache.DataCacheProviderFactoryEclipseImpl;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The display buffer the overlays paint into: a holder for a region of the view image writes the
 * shared pixel array at the region's offset and stride.
 */
class AbstractBufferedImageHolderTest {

	/** The factory the program selects by name; named here so that it is built with the test. */
	static final Class<?> CACHE_FACTORY = DataCacheProviderFactoryEclipseImpl.class;

	@BeforeAll
	static void cache() throws Exception {
		// the holders take the program's cache when their classes load
		String point = IDataCacheProvider.DATA_CACHE_EXT_PT;
		// If another test already declared the cache extension point, only the extension is added.
		// Otherwise the point is declared in the same contribution.
		boolean declared = RegistryFactory.getRegistry() != null && RegistryFactory.getRegistry().getExtensionPoint(point) != null;
		TestExtensionRegistry.contribute("holder-test-cache", (declared ? "" : "<extension-point id=\"" + point + "\" name=\"DataCacheProvider\"/>")
				+ "<extension point=\"" + point + "\"><cache class=\"" + DummyDataCache.class.getName() + "\"/></extension>");
	}

	@Test
	void regionOfTheViewImageSharesItsPixels() {
		RGBBufferedImageHolder view = new RGBBufferedImageHolder(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
		// A whole image starts at offset 0, and its line stride is the image width.
		assertEquals(0, view.iofs);
		assertEquals(4, view.iline);
		assertEquals(12, view.numPixels);
		assertEquals(1, view.getPixelStride());

		RGBBufferedImageHolder region = view.getSubImage(1, 1, 2, 2);
		assertEquals(2, region.width);
		assertEquals(2, region.height);
		assertEquals(4, region.numPixels);
		// first pixel of the region: row 1, column 1 of the view
		assertEquals(5, region.iofs);
		// The region keeps the view's scanline stride of 4, not its own width of 2.
		assertEquals(4, region.getScanlineStride());
		assertSame(view.getImageArray(), region.getImageArray());

		region.graphics.setColor(Color.WHITE);
		region.graphics.fillRect(1, 1, 1, 1);
		int[] data = view.data;
		// Region pixel (1,1) is view index 5 + 1 + 4 = 10, which is row 2, column 2 of the view.
		assertEquals(0xFFFFFF, data[region.iofs + 1 + region.iline] & 0xFFFFFF);
		assertEquals(0xFFFFFF, view.getImage().getRGB(2, 2) & 0xFFFFFF);
		// The region's first pixel stays black; only the filled pixel changed.
		assertEquals(0, data[region.iofs] & 0xFFFFFF);
	}

	@Test
	void newHolderIsToBePaintedAndKnowsItsLayout() {
		RGBBufferedImageHolder view = new RGBBufferedImageHolder(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
		assertEquals(true, view.imgInvalid);
		assertFalse(view.locked);
		assertFalse(view.isGrayscale());
		assertEquals(IImageHolder.BufferedImageType.INT_RGB, view.getType());
		view.graphics.setColor(Color.RED);
		view.graphics.fillRect(0, 0, 2, 2);
		// clear paints the whole image black, so the red fill is gone.
		view.clear();
		assertEquals(0, view.getImage().getRGB(1, 1) & 0xFFFFFF);
	}
}
