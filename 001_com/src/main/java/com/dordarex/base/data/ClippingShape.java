package com.dordarex.base.data;

import com.dordarex.jvision.image.PlanarContext;

import java.awt.Rectangle;

/**
 * Shape used for clipping in image space.
 */
public interface ClippingShape {

	/**
	 * The boolean result reports whether adjusting to the given context succeeded or had an
	 * effect.
	 */
	boolean adjustTo(PlanarContext context);
	
	/**
	 * Whether only the bounding box is used for clipping.
	 */
	boolean useBBoxOnly();
	
	/**
	 * Coordinates are in image space, like getImageSpaceBoundingBox.
	 */
	boolean isInside(int x, int y);

	Rectangle getImageSpaceBoundingBox();
	
}
