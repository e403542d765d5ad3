/*
 * Rectangle of doubles whose coordinates can also be read as fixed-point integers with eight
 * fractional bits.
 */
package com.dordarex.jvision.image.fithandler;

import com.dordarex.jvision.image.DoubleRectangle;

import java.awt.Rectangle;

/**
 * Used to maintain precision
 */
public class ViewPort extends DoubleRectangle {
	public Rectangle getRectangle() {
		return new Rectangle(getXFp(), getYFp(), getWidthFp(), getHeightFp());
	}
	
	private static int toFixpoint(double d) {
		// Multiplies by 256 and truncates toward zero, so 1.5 becomes 384 and -0.3 becomes -76.
		return (int) (d * 256);
	}
	
	public int getXFp() {
		return toFixpoint(x);
	}

	public int getYFp() {
		return toFixpoint(y);
	}

	public int getWidthFp() {
		return toFixpoint(width);
	}
	
	public int getHeightFp() {
		return toFixpoint(height);
	}
}
