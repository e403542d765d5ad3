package com.dordarex.jvision.overlay;

/**
 * Provides means to access a sequence of points using zero-based indices.
 */
public interface PointSequence {

	/**
	 * Returns the x coordinates of the points.
	 * 
	 * @return The x coordinates.
	 */
	double[] getXCoordinates();
	
	/**
	 * Returns the y coordinates of the points.
	 * 
	 * @return The y coordinates.
	 */
	double[] getYCoordinates();
	
	/**
	 * Returns the number of points.
	 * 
	 * @return The number of points.
	 */
	int getPointCount();
	
	/**
	 * Checks if the vertex e.g. point at <code>index</code> is an interception point.
	 * 
	 * @param index index of the point
	 * @return true if a interception occurs at the index-position
	 */
	boolean isInterceptionAt(int index);
}
