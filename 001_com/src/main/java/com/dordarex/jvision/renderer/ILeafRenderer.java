/*
 * Contract for a leaf renderer: it exposes its mutable image state, converts points between screen
 * and image space, and removes all ROIs.
 */
package com.dordarex.jvision.renderer;

import com.dordarex.jvision.info.IMutableImageState;

public interface ILeafRenderer extends IRenderer {

	public IMutableImageState getImageState();

	public void screenToImage(double[] dInput, double[] dOutput);

	public void imageToScreen(double[] dInput, double[] dOutput);

	public void removeAllROIs();

}
