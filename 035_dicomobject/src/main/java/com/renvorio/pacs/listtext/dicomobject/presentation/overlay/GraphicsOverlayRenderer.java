package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.awt.Graphics;

/**
 * Renderer for packed bit overlay data.
 */
class GraphicsOverlayRenderer extends AbstractOverlayRenderer {
	/**
	 * Each set run is drawn as a one-pixel-high rectangle in the current color of this context.
	 */
	private Graphics graphics;

	/**
	 * Construct an renderer with origin x, y.
	 * 
	 * @param x
	 *            x origin
	 * @param y
	 *            y origin
	 * @param graphics
	 *            the graphics context
	 */
	GraphicsOverlayRenderer(int x, int y, Graphics graphics) {
		super(x,y);
		this.graphics = graphics;
	}

	@Override
	protected void renderLine() {
		if (count > 0) {
			if (prevBit > 0)
				graphics.fillRect(xpos, ypos, count, 1);
			// xpos moves past clear runs too, so later runs stay aligned.
			xpos += count;
		}
	}
}
