/*
 * Planar 3D polygon built from contours, giving its boxes, distance range from the origin and
 * point containment.
 */
package com.renvorio.pacs.data.polygon;

import java.util.List;

import javax.vecmath.Tuple3d;

public interface IPolygon3D {
	List<? extends IContour> getROIContours();
	Iterable<? extends IBoundingBox3D> getBoundingBoxes();

	double getMinimumDistanceFromOrigin();
	double getMaximumDistanceFromOrigin();

	boolean contains(Tuple3d pt);
}
