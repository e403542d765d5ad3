package com.dordarex.jvision.image;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;

/**
 * A rectangle specified with {@code double} coordinates. The implementation does not do any argument validation or other safety measures.
 * Currently, there is no {@link #equals(Object)} implementation; use {@link #isEquivalent(DoubleRectangle)} instead.
 */
public class DoubleRectangle extends DoubleDimension {

	/** X-coordinate. */
	public double x;

	/** Y-coordinate. */
	public double y;

	/**
	 * Default constructor. Sets all values of this instance to 0.
	 */
	public DoubleRectangle() {
	}

	/**
	 * Convenience constructor to set all properties.
	 *
	 * @param xo
	 *            The x-coordinate.
	 * @param yo
	 *            The y-coordinate.
	 * @param w
	 *            The width.
	 * @param h
	 *            The height.
	 */
	public DoubleRectangle(double xo, double yo, double w, double h) {
		this();
		set(xo, yo, w, h);
	}

	/**
	 * Sets all properties of this instance.
	 *
	 * @param xo
	 *            The x-coordinate.
	 * @param yo
	 *            The y-coordinate.
	 * @param w
	 *            The width.
	 * @param h
	 *            The height.
	 */
	public final void set(double xo, double yo, double w, double h) {
		this.x = xo;
		this.y = yo;
		this.setSize(w, h);
	}

	/**
	 * Returns the x-coordinate of the center of this instance.
	 *
	 * @return The x-coordinate of the center.
	 */
	public double getCenterX() {
		// The center uses the current width, so after setWidthWithFixedCenter with the default
		// alignment it stays put: x 10, width 20 to 40 gives x 0 and center 20.
		return x + width / 2;
	}

	/**
	 * Returns the y-coordinate of the center of this instance.
	 *
	 * @return The y-coordinate of the center.
	 */
	public double getCenterY() {
		return y + height / 2;
	}

	/**
	 * Sets the width of this instance, honoring the given alignment. This method allows to set the width of this instance in a way that the specified
	 * {@code alignment} of the rectangle is not changed. The parameter, which specifies the horizontal position of the image in the viewport, can be
	 * seen as a simple alignment value. This means, the LEFT alignment defines that the left edge of the image is aligned with the left edge of the
	 * viewport, i.e. the origin of the image remains the same. RIGHT alignment is accordingly; any other alignment keeps the horizontal center.
	 *
	 * @param newWidth
	 *            The new width of the area.
	 * @param alignment
	 *            The current horizontal alignment of the area, which is not changed by this method.
	 */
	public void setWidthWithFixedCenter(double newWidth, AreaFitHandler.ViewportCenterAlignmentX alignment) {
		switch (alignment) {
		case LEFT:
			break;
		case RIGHT:
			// For RIGHT alignment the right edge stays fixed: x 10, width 20 to 30 gives x 0, and
			// the right edge stays at 30.
			x -= newWidth - width;
			break;
		default:
			x -= (newWidth - width) / 2;
			break;
		}
		this.width = newWidth;
	}

	/**
	 * Sets the height of this instance, keeping the vertical center of the rectangle.
	 *
	 * @param newHeight
	 *            The new height of the rectangle.
	 */
	public void setHeightWithFixedCenter(double newHeight) {
		// Height 20 at y 10 grown to 40 gives y 0; the center stays at 20.
		y -= (newHeight - height) / 2;
		this.height = newHeight;
	}

	/**
	 * Checks if this rectangle instance represents the same as {@code other}. The check for equivalence is done on a per double property level (i.e.
	 * position and size are checked) using {@link DoubleEquals#equals(double, double)}. It is assumed that the other rectangle is not {@code null}.
	 *
	 * @param other
	 *            The rectangle to compare to.
	 * @return {@code true} if the rectangles represent the same rectangular area.
	 */
	public boolean isEquivalent(DoubleRectangle other) {
		// Comparison is tolerant per coordinate, so rounding noise does not break equivalence.
		return DoubleEquals.equals(x, other.x) &&  DoubleEquals.equals(y, other.y) &&
				DoubleEquals.equals(width, other.width) &&
				DoubleEquals.equals(height, other.height);
	}

	@Override
	public String toString() {
		return toString(getClass().getSimpleName());
	}

	public String toString(String name) {
		return new StringBuilder(name).append("[x=").append(x).append(",y=").append(y).append(",width=").append(width).append(",height=").append(height).append(']').toString();
	}
}
