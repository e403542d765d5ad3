package com.dordarex.jvision.renderer;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.info.ImageState;

/**
 * Support class for terminal leaf renderer.
 * Leaf renderers are the leaves of a renderer tree.
 * They are the base objects for renderers, initially created to contain raw
 * image data and pass this to the layers above via various getRaw() methods.
 */
public abstract class LeafRenderer extends AbstractLeafRenderer<ImageState> {

	/**
	 * Default constructor using standard image state
	 */
	public LeafRenderer() {
		// Each leaf gets its own new ImageState instance rather than a shared one.
		super(new ImageState());
	}

	/**
	 * Constructor using standard image state with given image info
	 */
	public LeafRenderer(IImageInformation imageInformation) {
		super(new ImageState(), imageInformation);
	}
}
