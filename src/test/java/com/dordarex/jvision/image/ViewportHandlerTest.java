/*
 * Checks that ending a center zoom, as a mouse-wheel zoom does, applies the final zoom before the
 * view is told the action has finished. A stub handler keeps its zoom as one over the normalized
 * width it is given. A stub view reads that zoom inside actionFinished and then throws, so the run
 * stops at the signal and the test compares the value read there with the requested factor.
 */
package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Zooming around the view's center, as hot regions and the mouse wheel do.
 */
class ViewportHandlerTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void theEndOfACenterZoomIsSignalledAfterTheFinalZoom() {
		// One-element array so the anonymous view can write into it; if actionFinished is never
		// called it stays NaN and the assertion fails.
		double[] zoomAtFinish = { Double.NaN };
		ViewportHandler handler = new ViewportHandler() {
			double zoom = 1;
			// A normalized width w means 1/w of the image is shown, so a final factor of 4 must
			// arrive here as width 0.25 for getZoomFactor to return 4.
			@Override protected void normalizedZoom(double xO, double yO, double width, double height, View view) { zoom = 1 / width; }
			@Override public double getZoomFactor() { return zoom; }
			@Override public void startActivePanning(View v) { }
			@Override public void panRelative(double dx, double dy, View v) { }
			@Override public void panNormalized(double x, double y, View v) { }
			@Override public void endActivePanning(View v) { }
		};
		View view = new View() {
			@Override public void actionFinished(ViewEventHandler ve) {
				zoomAtFinish[0] = handler.getZoomFactor();
				// stops before the zoom event goes out to the displays, which need a running viewer
				throw new IllegalStateException("finished");
			}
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
		assertThrows(IllegalStateException.class,
				() -> handler.endActiveCenterZoom(ViewportHandler.ZoomType.MOUSE_WHEEL, 4, view));
		// Passes only if the zoom had already reached 4 when actionFinished ran; a signal sent
		// before the final zoom would read the starting value 1.
		assertEquals(4, zoomAtFinish[0], 1e-9);
	}
}
