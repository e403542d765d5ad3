/*
 * Checks that printing a view paints it onto a page of another size and then leaves the view's
 * bounds as they were on screen. The class setup joins the shared viewer test platform. The print
 * canvas is taken from the memory pool, so the setup also makes sure a data cache provider exists
 * and that the pool can hold BufferedImageBuffer objects. The one test gives a stub view screen
 * bounds, prints it onto a 50 by 40 page and compares the bounds before and after.
 */
package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.impaxee.cache.BufferedImageBuffer;
import com.renvorio.pacs.impaxee.cache.BufferedImageBufferCachedObjectHandler;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Printing a view, or rendering it into a snapshot, paints it at the print size and then gives
 * the view its screen size back.
 */
class ViewPrintTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
		// the print canvas comes from the memory pool
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			// A provider is contributed only when none is present, so a provider contributed
			// earlier on the shared platform is kept and is not joined by a second one.
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DummyDataCache.class.getName() + "\" priority=\"1\"/>");
		}
		// The handler is added only to a DummyDataCache pool; any other pool is left as it is.
		if (DataCacheProviderFactory.getMemoryPool() instanceof DummyDataCache) {
			((DummyDataCache) DataCacheProviderFactory.getMemoryPool()).addHandler(BufferedImageBuffer.class,
					new BufferedImageBufferCachedObjectHandler());
		}
	}

	@Test
	void printingKeepsTheScreenSize() {
		// Every abstract member is stubbed to do nothing or to return its input, so only the
		// bounds and print logic of View itself run.
		View view = new View() {
			@Override public void reset() { }
			@Override public IMutableImageState getImageState() { return null; }
			@Override public String getVisualType() { return "test"; }
			@Override public void onCanvasSizeChanged(boolean sizeChanged) { }
			@Override public void paint(RGBBufferedImageHolder image) { }
			@Override public VisHRSet getHRSet(VisHRSet hr, Vis2 vis2) { return hr; }
			@Override public void handleHotRegionPressed(HotRegion hr, MouseEvent e) { }
			@Override public void handleHotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) { }
			@Override public void handleHotRegionReleased(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs) { }
			@Override public boolean isFunctional() { return true; }
		};
		view.setBoundsForVis(10, 20, 200, 100);
		assertEquals(new Rectangle(10, 20, 200, 100), view.getBounds());

		BufferedImage page = new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB);
		// The page is smaller than the 200 by 100 screen bounds, so the view has to take another
		// size while it prints.
		view.print(page.getGraphics(), new Rectangle(0, 0, 50, 40), false, 72, false);
		assertEquals(new Rectangle(10, 20, 200, 100), view.getBounds());
	}
}
