/*
 * Image-plane provider view that can be invalidated, repainted and queried for display state.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.IImagePlaneInformationProvider;

public interface IView extends IImagePlaneInformationProvider
{
	void invalidate();
	void repaint();
	boolean isFunctional();
	boolean isDisplayed();
}
