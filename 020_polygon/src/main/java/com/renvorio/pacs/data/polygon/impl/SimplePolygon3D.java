/*
 * Models one planar contour as a slab whose thickness comes from the contour's parent. The
 * constructor builds three things: a plane-distance calculator, a 3D bounding box around the slab,
 * and a 2D polygon projected onto the two axes kept for that box. A containment test checks the
 * point's distance from the plane first, then checks its projected coordinates against that 2D
 * polygon.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IContour;
import com.renvorio.pacs.data.polygon.IPolygon2D;
import com.renvorio.pacs.data.polygon.IPolygon3D;

import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

class SimplePolygon3D implements IPolygon3D {
	private final IContour contour;
	private double halfSlabThickness;
	private final PointToPlaneDistanceCalculator distanceCalculator;
	private final BoundingBox3D boundingBox;
	private final AxisOrientation projectedDirection;
	private final IPolygon2D projectedPolygon;

	SimplePolygon3D(final IContour contour) {
		super();
		this.contour = contour;
		// For example, a slab thickness of 3 gives a tolerance of 1.5 on each side of the plane.
		halfSlabThickness = contour.getParent().getSlabThickness() / 2d;
		final List<Point3d> points = contour.getPoints();

		final int pointCount = points.size();
		final double[] xCoords = new double[pointCount];
		final double[] yCoords = new double[pointCount];
		final double[] zCoords = new double[pointCount];

		// calculate the distance from the plane
		final Vector3d normal = contour.getParent().getPlaneNormal();
		// After scaling, adding or subtracting the normal shifts a point along it by half the
		// thickness times the normal's length.
		normal.scale(halfSlabThickness);
		distanceCalculator =
			new PointToPlaneDistanceCalculator(points.get(0), normal);

		// calculate the bounding box
		boundingBox = new BoundingBox3D();
		for (int index = 0; index < pointCount; index++) {
			final Point3d pt = points.get(index);
			final Point3d pt1 = new Point3d(pt);
			final Point3d pt2 = new Point3d(pt);
			// Both shifted copies go into the box, so the box covers the slab's full thickness and
			// not just the contour plane.
			pt1.add(normal);
			pt2.sub(normal);

			boundingBox.stretchToInclude(pt1);
			boundingBox.stretchToInclude(pt2);

			xCoords[index] = pt.x;
			yCoords[index] = pt.y;
			zCoords[index] = pt.z;

		}

		final double[] coords1;
		final double[] coords2;
		// set the X and Y projected coordinates
		final Vector3d extent = boundingBox.getExtent();
		// The axis with the smallest box extent is dropped. On a tie, Z wins, then X, then Y.
		if (extent.z <= extent.x && extent.z <= extent.y) {
			coords1 = xCoords;
			coords2 = yCoords;
			projectedDirection = AxisOrientation.Z;
		} else if (extent.x <= extent.y && extent.x <= extent.z) {
			coords1 = yCoords;
			coords2 = zCoords;
			projectedDirection = AxisOrientation.X;
		} else {
			coords1 = xCoords;
			coords2 = zCoords;
			projectedDirection = AxisOrientation.Y;
		}

		// The 2D polygon takes the projected 3D box instead of building one from the coordinates.
		projectedPolygon =
			new SimplePolygon2D(coords1, coords2, boundingBox
				.project(projectedDirection));
	}

	@Override
	public List<IContour> getROIContours() {
		return Collections.singletonList(contour);
	}

	@Override
	public Iterable<BoundingBox3D> getBoundingBoxes() {
		return Collections.singletonList(boundingBox);
	}

	BoundingBox3D getBoundingBox() {
		return boundingBox;
	}

	@Override
	public double getMinimumDistanceFromOrigin() {
		// The minimum and maximum distances from the origin sit half the slab thickness on either
		// side of the plane's own distance.
		return distanceCalculator.getDistanceFromOrigin() - halfSlabThickness;
	}

	@Override
	public double getMaximumDistanceFromOrigin() {
		return distanceCalculator.getDistanceFromOrigin() + halfSlabThickness;
	}

	@Override
	public boolean contains(Tuple3d pt) {
		// The slab test runs first, so the 2D check is done only for points near the plane.
		return isOnPlane(pt) && isInside(pt);
	}

	boolean isOnPlane(Tuple3d pt) {
		// A point at exactly half the thickness from the plane counts as on the plane.
		return Math.abs(distanceCalculator.getDistanceFromPlane(pt)) <= halfSlabThickness;
	}

	boolean isInside(Tuple3d pt) {
		final double coord1, coord2;
		// Drops the same axis the constructor dropped, so the point lands in projectedPolygon's
		// coordinate space.
		switch (projectedDirection) {
		case X:
			coord1 = pt.y;
			coord2 = pt.z;
			break;

		case Y:
			coord1 = pt.x;
			coord2 = pt.z;
			break;

		case Z:
			coord1 = pt.x;
			coord2 = pt.y;
			break;
		// Reached only if projectedDirection is none of the three values the constructor assigns.
		default:
			throw new IllegalStateException(
				"Unexpected projection direction: " + projectedDirection);
		}
		return projectedPolygon.contains(coord1, coord2);
	}
}
