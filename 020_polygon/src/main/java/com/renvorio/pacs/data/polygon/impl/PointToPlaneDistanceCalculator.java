/*
 * Holds a plane as a unit normal plus its offset from the coordinate origin and returns signed
 * point distances, positive on the side the normal points to.
 */
package com.renvorio.pacs.data.polygon.impl;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class PointToPlaneDistanceCalculator {
	protected final Vector3d normal;
	private final double planeDistanceFrom0;

	protected PointToPlaneDistanceCalculator(Point3d origin, Vector3d vectorU, Vector3d vectorV) {
		this(origin, createNormalVector(vectorU, vectorV));
	}

	protected PointToPlaneDistanceCalculator(Point3d origin, Vector3d normal) {
		this.normal = new Vector3d(normal);
		this.normal.normalize();
		// Example: normal (0,0,2) normalizes to (0,0,1); origin (0,0,5) gives offset 5, and point
		// (1,1,7) is then 2 from the plane.
		planeDistanceFrom0 = new Vector3d(origin).dot(this.normal);
	}

	double getDistanceFromOrigin() {
		return planeDistanceFrom0;
	}

	protected double getDistanceFromPlane(Tuple3d pt) {
		double pointDistanceFrom0 = pt.x * normal.x + pt.y * normal.y + pt.z * normal.z;
		return pointDistanceFrom0 - planeDistanceFrom0;
	}

	private static Vector3d createNormalVector(Vector3d vectorU, Vector3d vectorV) {
		Vector3d normal = new Vector3d();
		// The normal is u cross v, so swapping u and v flips the sign of every distance.
		normal.cross(vectorU, vectorV);
		return normal;
	}
}
