/*
 * Builds 3D polygons from contours and hands out new 3D bounding boxes. A contour that reports
 * linked closed planar contours becomes a multi-part polygon over those contours. Any other
 * contour becomes a single-contour polygon.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IBoundingBox3D;
import com.renvorio.pacs.data.polygon.IContour;
import com.renvorio.pacs.data.polygon.IPolygon3D;

public class Polygon3DFactory {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Polygon3DFactory() {

	}

	public static IPolygon3D createPolygon3D(IContour contour) {
		IPolygon3D polygon3D;
		if (contour.hasLinkedClosedPlanarContours()) {
			polygon3D = new MultiPartPolygon3D(contour.getLinkedClosedPlanarContours());
		} else {
			polygon3D = new SimplePolygon3D(contour);
		}
		return polygon3D;
	}

	public static IBoundingBox3D createBoundingBox3D() {
		return new BoundingBox3D();
	}
}
