/*
 * Maps 3D points into 2D pixel coordinates on a plane given by an origin, two in-plane directions
 * and pixel spacings. The constructor builds one inverse basis matrix; projectPoints drops each
 * point onto the plane along the normal, shifts it by the origin and applies that matrix, and the
 * contour and single-point methods both route through it.
 */
package com.renvorio.pacs.data.polygon;

import com.renvorio.pacs.data.polygon.impl.PointToPlaneDistanceCalculator;

import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Polygon3DProjector extends PointToPlaneDistanceCalculator {
	private final Point3d origin;
	private final Matrix3d transform;

	public Polygon3DProjector(Point3d origin, Vector3d vectorU, Vector3d vectorV, double pixelSizeX, double pixelSizeY) {
		super(origin, vectorU, vectorV);
		this.origin = origin;

		Vector3d u = new Vector3d(vectorU);
		u.normalize();
		u.scale(pixelSizeX);

		Vector3d v = new Vector3d(vectorV);
		v.normalize();
		v.scale(pixelSizeY);

		// Columns are u scaled to pixelSizeX, v scaled to pixelSizeY and the unit normal set by
		// the superclass; inverted, the matrix turns an origin-relative offset into (column, row,
		// distance), e.g. u=(1,0,0), pixelSizeX 0.5 and offset (2,0,0) give x 4.
		transform =
			new Matrix3d(
				u.x, v.x, normal.x,
				u.y, v.y, normal.y,
				u.z, v.z, normal.z);

		transform.invert();
	}

	/**
	 * Overridden only to make the inherited protected method public.
	 */
	@Override
	public double getDistanceFromPlane(Tuple3d pt) {
		return super.getDistanceFromPlane(pt);
	}

	public IPoint2DSequence projectROIContour(IContour contour) {
		// An infinite limit lets every point with a finite distance through.
		return projectROIContour(contour, Double.POSITIVE_INFINITY);
	}

	public IPoint2DSequence projectROIContour(IContour contour, double maximumPointDistanceFromPlane) {
		return projectPoints(contour.getPoints(), maximumPointDistanceFromPlane);
	}

	public IPoint2DSequence projectPoints(
		List<Point3d> points,
		double maximumPointDistanceFromPlane)
	{
		int pointCount = points.size();
		Point2DSequence result = new Point2DSequence(pointCount);

		for(int index = 0; index < pointCount; index++) {
			Point3d pt = points.get(index);
			double pointDistanceFromPlane = getDistanceFromPlane(pt);
			// One point too far from the plane rejects the whole sequence with null.
			if(Math.abs(pointDistanceFromPlane) > maximumPointDistanceFromPlane) { return null; }

			// Subtracting the signed distance along the unit normal lands on the plane, so the
			// transformed z is about zero and is dropped.
			Point3d projected = new Point3d(
				pt.x - pointDistanceFromPlane * normal.x,
				pt.y - pointDistanceFromPlane * normal.y,
				pt.z - pointDistanceFromPlane * normal.z);

			projected.sub(origin);
			transform.transform(projected);
			result.xCoords[index] = projected.x;
			result.yCoords[index] = projected.y;
		}

		return result;
	}

	public Point2d projectPoint(
		Point3d point,
		double maximumPointDistanceFromPlane)
	{
		IPoint2DSequence projection = projectPoints(Collections.singletonList(point), maximumPointDistanceFromPlane);
		if(projection == null) { return null; }
		return new Point2d(projection.getXCoordinates()[0], projection.getYCoordinates()[0]);
	}

	/**
	 * Getters hand out the backing arrays themselves, which projectPoints fills in place.
	 */
	private static class Point2DSequence implements IPoint2DSequence {
		final double[] xCoords;
		final double[] yCoords;

		Point2DSequence(int pointCount) {
			xCoords = new double[pointCount];
			yCoords = new double[pointCount];
		}


		public int getPointCount() {
			return xCoords.length;
		}


		public double[] getXCoordinates() {
			return xCoords;
		}


		public double[] getYCoordinates() {
			return yCoords;
		}
	}
}
