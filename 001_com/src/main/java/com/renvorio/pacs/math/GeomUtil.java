package com.renvorio.pacs.math;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

/**
 * Geometry helpers for lines in the image plane and for planes in patient space.
 */
public final class GeomUtil {

	private GeomUtil() {
	}

	/**
	 * @return the distance of the point from the plane through pointOfPlane with the given normal
	 */
	public static double getDistanceFromPlane(Point3d point, Point3d pointOfPlane, Vector3d normal) {
		Vector3d d = new Vector3d(point);
		d.sub(pointOfPlane);
		// Dividing by the length lets callers pass a normal of any length; a zero normal gives
		// NaN.
		return Math.abs(d.dot(normal)) / normal.length();
	}

	/**
	 * @param imagePosition
	 *            a point of the plane (x, y, z)
	 * @param imageOrientation
	 *            the row and the column direction of the plane (six values)
	 * @return the distance of the point from the plane
	 */
	public static double getDistanceFromPlane(Point3d point, double[] imagePosition, double[] imageOrientation) {
		Vector3d row = new Vector3d(imageOrientation[0], imageOrientation[1], imageOrientation[2]);
		Vector3d column = new Vector3d(imageOrientation[3], imageOrientation[4], imageOrientation[5]);
		Vector3d normal = new Vector3d();
		// row × column gives the plane normal; when row and column are parallel it is zero and the
		// distance is NaN.
		normal.cross(row, column);
		return getDistanceFromPlane(point, new Point3d(imagePosition[0], imagePosition[1], imagePosition[2]), normal);
	}

	/**
	 * @return the distance of (x, y) from the line through p and q; positive on the left side of
	 *         the direction p to q in a y-up system (right side on screen)
	 */
	public static double getSignedDistanceFromLine(double px, double py, double qx, double qy, double x, double y) {
		double dx = qx - px;
		double dy = qy - py;
		// Cross product over length. For p = (0, 0), q = (1, 0) and the point (0, 1) this gives (1
		// * 1 - 0) / 1 = 1. If p equals q, the division by zero gives no finite result.
		return (dx * (y - py) - dy * (x - px)) / Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return the position of the foot of the perpendicular from (x, y) on the line through p and
	 *         q: 0 at p, 1 at q
	 */
	public static double getPerpendicularPositionOnLine(double px, double py, double qx, double qy, double x,
			double y) {
		double dx = qx - px;
		double dy = qy - py;
		// For p = (0, 0), q = (2, 0) and x = 1 this gives 2 / 4 = 0.5. Points beyond the segment
		// give values below 0 or above 1.
		return ((x - px) * dx + (y - py) * dy) / (dx * dx + dy * dy);
	}

	/**
	 * @return the angle in radians, in [0, 2*PI), by which the vector (x2, y2) has to be turned to
	 *         point like (x1, y1); NaN if one of the vectors has length 0
	 */
	public static double getAngle(double x1, double y1, double x2, double y2) {
		if ((x1 == 0 && y1 == 0) || (x2 == 0 && y2 == 0)) {
			return Double.NaN;
		}
		// The difference lies in (-2π, 2π), so adding 2π once moves a negative result into range.
		// For example, (0, 1) against (1, 0) gives π/2.
		double angle = Math.atan2(y1, x1) - Math.atan2(y2, x2);
		if (angle < 0) {
			angle += 2 * Math.PI;
		}
		return angle;
	}

	/**
	 * @return true if the line through (x1, y1), (x2, y2) and the line through (x3, y3), (x4, y4)
	 *         differ in direction by at most the given angle (radians), whichever way they point
	 */
	public static boolean isParallel(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
			double y4, double toleranceAngle) {
		double angle = getAngle(x2 - x1, y2 - y1, x4 - x3, y4 - y3);
		if (Double.isNaN(angle)) {
			return false;
		}
		// direction does not matter: fold into [0, PI/2]
		angle = angle % Math.PI;
		if (angle > Math.PI / 2) {
			angle = Math.PI - angle;
		}
		return angle <= toleranceAngle;
	}

	/**
	 * @return the intersection of the line through p1 and p2 with the line through p3 and p4, or
	 *         null if they are parallel
	 */
	public static Vector2d intersectLineAndLine2D(Tuple2d p1, Tuple2d p2, Tuple2d p3, Tuple2d p4) {
		double d1x = p2.x - p1.x;
		double d1y = p2.y - p1.y;
		double d2x = p4.x - p3.x;
		double d2y = p4.y - p3.y;
		double denominator = d1x * d2y - d1y * d2x;
		// The test is exact: only exactly parallel or degenerate lines give null, while nearly
		// parallel ones give very far points.
		if (denominator == 0) {
			return null;
		}
		// t is the parameter along p1 to p2 at the crossing, found by Cramer's rule.
		double t = ((p3.x - p1.x) * d2y - (p3.y - p1.y) * d2x) / denominator;
		return new Vector2d(p1.x + t * d1x, p1.y + t * d1y);
	}
}
