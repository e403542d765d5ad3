/*
 * Adds an active flag and a stored image state to Overlay. The overlay shows only when it is both
 * active and visible, and setSize records the image state it is given.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.info.IImageState;

public abstract class AbstractImageOverlay extends Overlay
{
	private boolean active;
	private IImageState imgState;
	
	protected AbstractImageOverlay(boolean isInitiallyActive) {
		active = isInitiallyActive;
	}

	@Override
	public boolean isVisible() {
		return isActive() && visible;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean act) {
		active = act;
	}
	
	@Override
	public void setSize(int w, int h, IImageState imageState) {
		super.setSize(w, h, imageState);
		imgState = imageState;
	}

	@Override
	public IImageState getImageState() {
		return imgState;
	}
	
	@Override
	public void setImageState(IImageState imageState) {
		imgState = imageState;
	}
}
