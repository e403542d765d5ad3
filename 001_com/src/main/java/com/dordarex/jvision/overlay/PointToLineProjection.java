package com.dordarex.jvision.overlay;

/**
 * Result class for projection of a point on a line.
 */
class PointToLineProjection {

	enum Location {
		WITHIN_LINE,
		BEFORE_LINE_START,
		AFTER_LINE_END;
	}

	private final double x;
	private final double y;
	private final Location location;
	
	private PointToLineProjection(double x, double y, Location location) {
		this.x = x;
		this.y = y;
		this.location = location;
	}

	/**
	 * Projects the {@code s} on the line specified by {@code p} and {@code q}.
	 * 
	 * @param p_x Line start point X coordinate.
	 * @param p_y Line start point Y coordinate.
	 * @param q_x Line end point X coordinate.
	 * @param q_y Line end point Y coordinate.
	 * @param s_x Point X coordinate.
	 * @param s_y Point Y coordinate.
	 * @return Projection result or {@code null} if the line has zero length.
	 */
	static PointToLineProjection project(double p_x, double p_y, double q_x, double q_y, double s_x, double s_y) {

		double deltaX = q_x - p_x;
		double deltaY = q_y - p_y;

		// Calculate divisor of lambda value
		double divisor = deltaX * deltaX + deltaY * deltaY;
		// A zero length line, where start equals end, has no direction; callers must handle null.
		if (divisor <= 0.0) {
			// Prevent division by 0
			return null;
		}

		// Calculate lambda to get position along the line
		double lambda =  ((s_x - p_x) * deltaX + (s_y - p_y) * deltaY) / divisor;

		final Location location;
		// Endpoints count as within the line; only lambda strictly outside 0 to 1 is before or
		// after.
		if (lambda < 0.0) {
			location = Location.BEFORE_LINE_START;
		} else if (lambda > 1.0) {
			location = Location.AFTER_LINE_END;
		} else {
			location = Location.WITHIN_LINE;
		}

		// The projected point is not clamped, so for locations outside the line it lies on the
		// extension.
		return new PointToLineProjection(p_x + lambda * deltaX, p_y + lambda * deltaY, location);
	}

	/**
	 * Retrieves the x coordinate.
	 *
	 * @return The x coordinate.
	 */
	double getX() {
		return this.x;
	}

	/**
	 * Retrieves the y coordinate.
	 *
	 * @return The y coordinate.
	 */
	double getY() {
		return this.y;
	}

	/**
	 * Retrieves where the projection is located relative to the line.
	 * 
	 * @return Position relative to the line.
	 */
	Location getLocation() {
		return this.location;
	}

}
