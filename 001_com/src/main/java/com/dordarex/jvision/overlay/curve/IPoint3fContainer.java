package com.dordarex.jvision.overlay.curve;

import javax.vecmath.Point3f;

/**
 * 3D Point container.
 */
public interface IPoint3fContainer extends Iterable<Point3f> {
	/**
	 * 
	 * @return true if no points have been added, false if there are points
	 */
	boolean isEmpty();

	/**
	 * 
	 * @param index the index of the point
	 * @return the point at the specified index.
	 */
	Point3f getPoint(int index);

	/**
	 * 
	 * @return the number of points in this container.
	 */
	int getCount();
}
