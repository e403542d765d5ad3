/*
 * Renderer that also provides a zoomable pixel size, with a default test of whether match-size
 * display is possible.
 */
package com.dordarex.jvision.renderer;

import com.dordarex.jvision.event.IZoomablePixelSizeProvider;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;

public interface IMatchSizeRenderer extends IRenderer, IZoomablePixelSizeProvider {

	public AreaFitHandler getAreaFitHandler();

	public default boolean isMatchSizeSupported() {

		AreaFitHandler fitHandler = getAreaFitHandler();

		// A missing fit handler counts as unrestricted zoom, and the current spacing must also use
		// millimetres.
		return (fitHandler == null || fitHandler.isUnrestrictedZoom())
                && getCurrentSpacingDef().getSizeUnit().isMM();

	}
}
