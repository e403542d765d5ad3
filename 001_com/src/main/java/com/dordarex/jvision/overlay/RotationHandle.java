/*
 * Draws a rotation handle as a filled diamond whose four vertices lie 4 pixels from the handle
 * position along each axis.
 */
package com.dordarex.jvision.overlay;

import java.awt.Graphics;

public class RotationHandle extends PresentationHandle {

	public RotationHandle(int x, int y) {
		super(x, y);
	}

	@Override
	public void paint(Graphics g) {
		// diamond around the handle position
		int[] xValues = new int[]{this.x - 4, this.x, this.x + 4, this.x};
		int[] yValues = new int[]{this.y, this.y + 4, this.y, this.y - 4};
		g.fillPolygon(xValues, yValues, xValues.length);
	}
}
