/*
 * Ordered 3D point list of one contour, tied to its owning volume and possibly to other closed
 * planar contours.
 */
package com.renvorio.pacs.data.polygon;

import java.util.List;

import javax.vecmath.Point3d;

public interface IContour {
	IContourableVolume getParent();
	List<Point3d> getPoints();

	boolean hasLinkedClosedPlanarContours();
	List<? extends IContour> getLinkedClosedPlanarContours();
}
