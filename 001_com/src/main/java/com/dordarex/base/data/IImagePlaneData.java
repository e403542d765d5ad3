/*
 * Exposes image plane geometry: pixel spacing, orientation, position, slice location and
 * thickness.
 */
package com.dordarex.base.data;

import javax.vecmath.Vector2d;

public interface IImagePlaneData {
	double[] getPixelSpacing();
	Vector2d getVectorPixelSpacing();
	double[] getImageOrientation();
	double[] getImagePosition();
	Double getSliceLocation();
	Double getSliceThickness();
}
