package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IPolygon2D;
import com.renvorio.pacs.tools.DoubleEquals;

import java.util.Arrays;

public class SimplePolygon2D implements IPolygon2D {

	private final double xCoords[], yCoords[];

	private final double constant[], multiple[];

	private final int points;
	private BoundingBox2D boundingBox;

	public SimplePolygon2D(double[] xCoords, double[] yCoords) {
		this(xCoords, yCoords, createBoundingBox(xCoords.length, xCoords, yCoords));
	}

	SimplePolygon2D(final double[] xCoords, final double[] yCoords, BoundingBox2D boundingBox2D) {
		// Exact comparison only; a closing point that differs by rounding is kept as an extra
		// vertex.
		if (xCoords[0] == xCoords[xCoords.length - 1] && yCoords[0] == yCoords[yCoords.length - 1]) {
			// don't use last point if it's the same as the first point.
			this.xCoords = Arrays.copyOf(xCoords, xCoords.length - 1);
			this.yCoords = Arrays.copyOf(yCoords, yCoords.length - 1);
		} else {
			this.xCoords = xCoords;
			this.yCoords = yCoords;
		}
		points = this.xCoords.length;
		this.boundingBox = boundingBox2D;
		constant = new double[points];
		multiple = new double[points];

		int j = points - 1;

		for (int i = 0; i < points; j = i++) {
			// Horizontal edges get multiple 0 to avoid dividing by zero; containment code handles
			// them separately, so constant is never used for them.
			if (yCoords[j] == yCoords[i]) {
				constant[i] = xCoords[i];
				multiple[i] = 0;
			} else {
				// Algebraically this reduces to x[i] - y[i]*multiple[i], so y*multiple+constant
				// gives the edge's x at height y, e.g. edge (0,0)-(2,4): multiple 0.5, constant 0,
				// x=1 at y=2.
				constant[i] = xCoords[i] - yCoords[i] * xCoords[j] / (yCoords[j] - yCoords[i]) + yCoords[i]
						* xCoords[i] / (yCoords[j] - yCoords[i]);
				multiple[i] = (xCoords[j] - xCoords[i]) / (yCoords[j] - yCoords[i]);
			}

		}
	}

	private static BoundingBox2D createBoundingBox(final int pointCount, final double[] xc, final double[] yc) {
		final BoundingBox2D boundingBox = new BoundingBox2D();
		for (int i = 0; i < pointCount; i++) {
			boundingBox.stretchToInclude(xc[i], yc[i]);
		}

		return boundingBox;
	}

	@Override
	public BoundingBox2D getBoundingBox() {
		if (boundingBox == null) {
			boundingBox = createBoundingBox(points, xCoords, yCoords);
		}
		return boundingBox;
	}

	@Override
	public boolean contains(final double x, final double y) {
		return containsImpl(x, y).isInside();
	}

	enum InsideCheckResult {
		EDGE(true), INSIDE(true), OUTSIDE(false);

		private boolean isInside;

		private InsideCheckResult(final boolean isInside) {
			this.isInside = isInside;
		}

		boolean isInside() {
			return isInside;
		}
	}

	/**
	 * Points on an edge count as inside; the bounding box test rejects far points without walking
	 * the edges.
	 */
	InsideCheckResult containsImpl(final double x, final double y) {
		if (!getBoundingBox().contains(x, y)) {
			return InsideCheckResult.OUTSIDE;
		}

		int j = points - 1;
		boolean isInside = false;

		// Even-odd ray casting: each edge crossed to the left of x flips the result, with j always
		// the previous vertex.
		for (int i = 0; i < points; j = i++) {
			// skip edge code if y is not in between the two points
			if ((yCoords[i] <= y && yCoords[j] >= y) || (yCoords[j] <= y && yCoords[i] >= y)) {

				// edge code start
				final boolean equalsYi = y == yCoords[i];
				final boolean equalsYj = y == yCoords[j];
				if (equalsYi && equalsYj) {
					// all points on same horizontal... check if point is
					// between points
					if ((xCoords[i] <= x && xCoords[j] >= x) || (xCoords[j] <= x && xCoords[i] >= x)) {
						return InsideCheckResult.EDGE;
					}
				} else {
					// When y equals y[i] this divides by zero; the !equalsYi guard below keeps
					// that value from being used.
					final double checkedMultiple = (x - xCoords[i]) / (y - yCoords[i]);

					// The point lies on the edge line if its slope from vertex i matches the edge
					// slope within DoubleEquals tolerance.
					if (!equalsYi && DoubleEquals.equals(checkedMultiple, multiple[i])) {
						return InsideCheckResult.EDGE;
					}
					// edge code end

					if (yCoords[i] < yCoords[j]) {
						// line going from j to i, count on all passes of y
						// except last one
						if (!equalsYi) {
							isInside ^= y * multiple[i] + constant[i] < x;
						}
					} else {
						// line going from i to j
						// count on all passes of y except last one
						if (!equalsYj) {
							isInside ^= y * multiple[i] + constant[i] < x;
						}
					}

				}
			}
		}

		return isInside ? InsideCheckResult.INSIDE : InsideCheckResult.OUTSIDE;
	}

	@Override
	public int[] containsLatticePointRange(final int y) {
		return containsRange(y, getBoundingBox().getMaximumLatticePoint().x).toBitMask();
	}

	/**
	 * Collects, for integer row y, the x spans covered by edges lying on the row and the crossing
	 * x values of the other edges.
	 */
	LatticePointBitMask containsRange(final int y, final int xMax) {

		LatticePointBitMask result = new LatticePointBitMask(xMax);

		int j = points - 1;

		for (int i = 0; i < points; j = i++) {

			// skip edge code if y is not in between the two points
			if ((yCoords[i] <= y && yCoords[j] >= y) || (yCoords[j] <= y && yCoords[i] >= y)) {
				boolean intersectionAddEnabled = true;

				// edge code start
				final boolean equalsYi = y == yCoords[i];
				final boolean equalsYj = y == yCoords[j];

				if (equalsYi && equalsYj) {
					// all points on same horizontal... check if point is
					// between points

					if (xCoords[j] < xCoords[i]) {
						result.addEdge(xCoords[j], xCoords[i]);
					} else {
						result.addEdge(xCoords[i], xCoords[j]);
					}
				} else {

					// "peak": add point of this line as well
					if (equalsYi) {
						result.addEdge(xCoords[i], xCoords[i]);
						final int k = i < (points - 1) ? i + 1 : 0; // succ.
																	// index
						if (yCoords[j] <= yCoords[i] && yCoords[k] <= yCoords[i]
								|| yCoords[j] >= yCoords[i] && yCoords[k] >= yCoords[i]) {
							// no sign changes before and after "peak": no
							// intersection
							intersectionAddEnabled = false;
						}
					} else {
						// The vertex at j is handled by the edge ending at it, so this edge skips
						// it to avoid a duplicate crossing.
						if (equalsYj) {
							// this is not a "peak". "i" will add this
							// intersection or annulate it for us: skip to avoid
							// duplicate

							intersectionAddEnabled = false;
						}
					}

					// edge code end
					if (intersectionAddEnabled) {
						result.addIntersection(multiple[i] * (y - yCoords[i]) + xCoords[i]);
					}

				}
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return toString(30);
	}

	public String toString(final int nPoints) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Polygon is within ");
		sb.append(getBoundingBox());
		sb.append(" and contains ");
		sb.append(points);
		sb.append(" points\n");

		for (int i = 0; i < Math.min(nPoints, points); i++) {
			sb.append(xCoords[i]);
			sb.append(", ");
			sb.append(yCoords[i]);
			sb.append("\n");
		}
		// Appends a count of the points left out of the listing.
		if (nPoints < points) {
			sb.append("[ ");
			sb.append(points - nPoints);
			sb.append(" more points ... ]");
		}
		return sb.toString();
	}
}
