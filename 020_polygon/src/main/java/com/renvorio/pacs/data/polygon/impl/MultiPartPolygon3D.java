/*
 * 3D polygon made of contour parts treated as one plane: distance range and the plane test come
 * from the first part only, while containment counts parts even-odd like the 2D version.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IContour;
import com.renvorio.pacs.data.polygon.IPolygon3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Tuple3d;

class MultiPartPolygon3D implements IPolygon3D {
	private final List<? extends IContour> contours;
	private final SimplePolygon3D[] polygons;

	MultiPartPolygon3D(List<? extends IContour> contours) {
		this.contours = contours;
		polygons = new SimplePolygon3D[contours.size()];
		for(int index = 0; index < polygons.length; index++) {
			polygons[index] = new SimplePolygon3D(contours.get(index));
		}
	}


	public List<? extends IContour> getROIContours() {
		return contours;
	}


	/**
	 * Builds a fresh list on each call from the parts' boxes.
	 */
	public List<BoundingBox3D> getBoundingBoxes() {
		List<BoundingBox3D> boundingBoxes = new ArrayList<BoundingBox3D>(polygons.length);
		for(SimplePolygon3D polygon : polygons) {
			boundingBoxes.add(polygon.getBoundingBox());
		}
		return boundingBoxes;
	}


	public double getMinimumDistanceFromOrigin() {
		return polygons[0].getMinimumDistanceFromOrigin();
	}


	public double getMaximumDistanceFromOrigin() {
		return polygons[0].getMaximumDistanceFromOrigin();
	}


	public boolean contains(Tuple3d pt) {
		// Off-plane points fail early, so parity is only counted for points in the plane; needs at
		// least one part.
		if(!polygons[0].isOnPlane(pt)) { return false; }

		int insideCount = 0;
		for(int index = 0; index < polygons.length; index++) {
			if(polygons[index].isInside(pt)) {
				insideCount++;
			}
		}

		// An odd count means inside, so a contour nested in another makes a hole.
		return insideCount % 2 != 0;
	}


	@Override
	public String toString() {
		return Arrays.toString(polygons);
	}
}
