package com.dordarex.jvision.image;

/**
 * A size specified with {@code double} width and height. The implementation does not do any argument validation.
 */
public class DoubleDimension {

	/** The width. */
	public double width;

	/** The height. */
	public double height;

	/**
	 * Default constructor. Sets width and height to 0.
	 */
	public DoubleDimension() {
	}

	/**
	 * Convenience constructor to set both properties.
	 *
	 * @param w
	 *            The width.
	 * @param h
	 *            The height.
	 */
	public DoubleDimension(double w, double h) {
		// Goes through setSize, so an override of setSize also runs during construction.
		setSize(w, h);
	}

	/**
	 * Copy constructor: takes width and height of {@code other} (for a rectangle only its size).
	 *
	 * @param other
	 *            The dimension to copy.
	 */
	public DoubleDimension(DoubleDimension other) {
		// Copies the two values; later changes to other do not reach this object. A null other
		// throws NullPointerException.
		setSize(other.width, other.height);
	}

	/**
	 * Sets width and height of this instance.
	 *
	 * @param w
	 *            The width.
	 * @param h
	 *            The height.
	 */
	public void setSize(double w, double h) {
		this.width = w;
		this.height = h;
	}
}
