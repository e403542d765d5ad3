package com.dordarex.jvision.overlay.curve;

import javax.vecmath.Point3f;

/**
 * Listener for modifications in components implementing the
 * {@linkplain ICurve} interface.
 */
public interface ICurveListener {
	/**
	 * Invoked when a point is added to a curve.
	 * 
	 * @param p
	 *            the point
	 */
	void onCurvePointAdd(Point3f p);

	/**
	 * Invoked when a point is set at a new position.
	 * 
	 * @param p
	 *            the point
	 */
	void onCurvePointSet(Point3f p);

	/**
	 * Invoked when a curve was modified.
	 */
	void onCurveModification();
}
