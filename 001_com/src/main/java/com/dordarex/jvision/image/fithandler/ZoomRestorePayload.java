/*
 * Pairs a fit handler with a zoom parameter that describes a relative zoom-factor change. Both
 * references are fixed at construction and have no setters, so the two always travel together.
 */
package com.dordarex.jvision.image.fithandler;

import com.dordarex.jvision.event.ZoomParameter;

public class ZoomRestorePayload {
	
	private final AreaFitHandler originalFitHandler;
	private final ZoomParameter relativeZoomFactorChange;
	
	public ZoomRestorePayload(AreaFitHandler originalFitHandler,
			ZoomParameter relativeZoomFactorChange) {
		super();
		this.originalFitHandler = originalFitHandler;
		this.relativeZoomFactorChange = relativeZoomFactorChange;
	}

	public AreaFitHandler getOriginalFitHandler() {
		return originalFitHandler;
	}
	
	public ZoomParameter getRelativeZoomFactorChange() {
		return relativeZoomFactorChange;
	}
}
