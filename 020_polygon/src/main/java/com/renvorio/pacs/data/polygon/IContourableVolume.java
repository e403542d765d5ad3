/*
 * Volume described by contours, one shared plane normal and an optional slab thickness.
 */
package com.renvorio.pacs.data.polygon;

import javax.vecmath.Vector3d;

public interface IContourableVolume {
	double SLAB_THICKNESS_TOLERANCE = 0.005d;

	Iterable<? extends IContour> getContours();
	Vector3d getPlaneNormal();
	Double getSlabThickness();
}
