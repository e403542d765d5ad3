package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.jvision.renderer.Renderer;

/**
 * Overlay container that paints the output of a renderer onto the image.
 */
public class RendererOverlay extends OverlayContainer {
	protected Renderer renderer;

	/**
	 * Constructor.
     * @param type Type of object
     * @param x X position of the container
     * @param y Y position of the container
     * @param w Width
     * @param h Height
     * @param r An instance of a renderer.
     */
	public RendererOverlay(String type, double x, double y, double w, double h, Renderer r) {
		super(type, x, y, w, h);
		renderer = r;
		renderer.fillBackground(false);
		// do not allow to drag out of bounds
		super.setAllowDragOutOfBounds(false);
	}

	/**
	 * Captures this overlay as an RGB image.
	 * 
	 * @return true.
	 */
	@Override
	public boolean captureAsRGB() {
		return true;
	}

	@Override
	public String getLayerLabel() {
		return "__JV_BURN__"; //$NON-NLS-1$
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		final int x = p0x;
		final int y = p0y;
		// image portion to paint
		final int overlayWidth = getDisplayedWidth();
		final int overlayHeight = getDisplayedHeight();
		
		// The offset into the flat RGB buffer is row y times the image width plus column x; for
		// example x = 5, y = 2, width 100 gives 205.
		renderer.paint((RGBBufferedImageHolder) bi, overlayWidth, overlayHeight, x + y * bi.width, bi.width, false);
	}
		
	public Renderer getRendererRef() {
		return renderer;
	}

	/**
	 * Get displayed width of overlay -> not the real size!!!
	 * 
	 * @return Displayed width of overlay.
	 */
	public int getDisplayedWidth() {
		// Width comes from corners 0 and 1 and height from corners 0 and 3 in screen pixels, so
		// both assume an unrotated rectangle.
		return p1x - p0x;
	}

	/**
	 * Get displayed height of overlay -> not the real size!!!
	 * 
	 * @return Displayed height of overlay.
	 */
	public int getDisplayedHeight() {
		return p3y - p0y;
	}
}
