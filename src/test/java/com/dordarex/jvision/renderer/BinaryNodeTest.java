/*
 * Checks that a binary renderer node whose second child has been removed still routes a pressed
 * hot region to the child that remains. A minimal subclass gives empty content and snapshot
 * methods, so nodes can be built and linked without rendering anything.
 */
package com.dordarex.jvision.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A node of two renderers routes input to its children.
 */
class BinaryNodeTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
		// a renderer takes its buffers from the memory pool
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DummyDataCache.class.getName() + "\" priority=\"1\"/>");
		}
	}

	/**
	 * Empty versions of the abstract hooks, so these nodes carry only the child handling they
	 * inherit.
	 */
	private static class Node extends BinaryNode {
		@Override protected void produceRGBContent(int[] raw, int width, int height, int iofs, int iline, int size, boolean preview) { }
		@Override protected void produce8Content(byte[] raw, int width, int height, int iofs, int iline, int size, boolean preview) { }
		@Override protected void produce16Content(short[] raw, int width, int height, int iofs, int iline, int size, boolean preview) { }
		@Override public void storeToSnapshot(ViewSnapshot vs, SnapOutputGeometry sog) { }
	}

	@Test
	void aHotRegionGoesToTheFirstChildOnceTheSecondIsRemoved() {
		Node first = new Node() {
			@Override
			public boolean handleHotRegionPressed(String hrName, Rectangle bounds, MouseEvent e, View v) {
				// Returning true marks the press as handled, so a true result from the parent
				// shows that the press reached this child.
				return true;
			}
		};
		Node second = new Node();
		Node node = new Node();
		node.addChild(first);
		node.addChild(second);
		// Leaves the first child as the node's only child; the assertion then needs routing to
		// work with one child.
		node.removeChild(second);
		assertTrue(node.handleHotRegionPressed("zoom", new Rectangle(), null, null));
	}
}
