/*
 * Plug-in contract that builds overlays for an image view, registered under an extension point.
 */
package com.dordarex.jvision.overlay.provider;

import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.overlay.Overlay;

import java.util.Collection;

public interface IOverlayProvider {

	/**
	 * Extension-point identifier that OverlayProviderFactoryEclipseImpl uses to look up provider
	 * registrations.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.OverlayProvider";
	
	public Collection< Overlay > createOverlays(ImgView2 view);
}
