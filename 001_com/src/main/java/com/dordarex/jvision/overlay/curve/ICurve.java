package com.dordarex.jvision.overlay.curve;

/**
 * Editable sequence of control points. The interpolated form is produced through IInterpolatable.
 */
public interface ICurve extends IInterpolatable, IPoint3fContainer {
	/**
	 * Appends a control point to this curve.
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param z
	 *            the z coordinate
	 */
	void addPoint(float x, float y, float z);

	/**
	 * Removes the control point at the specified position.
	 * 
	 * @param index
	 *            index of a control point to remove
	 */
	void removePoint(int index);

	/**
	 * Removes the last control point.
	 */
	void removeLastPoint();

	/**
	 * Sets the specified value in the control point at the specified position.
	 * 
	 * @param index
	 *            index of the control point to edit
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param z
	 *            the z coordinate
	 */
	void setPoint(int index, float x, float y, float z);

	/**
	 * Moves all control points by the supplied components.
	 * 
	 * @param dx
	 *            the movement value in x
	 * @param dy
	 *            the movement value in y
	 * @param dz
	 *            the movement value in z
	 */
	void movePoints(float dx, float dy, float dz);

	/**
	 * Listeners are informed through ICurveListener when points are added, set, or otherwise
	 * modified.
	 */
	void addListener(ICurveListener listener);

	void removeListener(ICurveListener listener);

	@Override
	ICurve copy();
}
