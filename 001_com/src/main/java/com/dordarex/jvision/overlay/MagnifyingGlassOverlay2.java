package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.jvision.renderer.Renderer;

import java.awt.Color;
import java.awt.Point;

public class MagnifyingGlassOverlay2 extends MagnifierOverlay {

	public MagnifyingGlassOverlay2(Renderer orig, Renderer sli) {

		super(orig, sli);

	}

	@Override
	protected void paintBufferedImageHolder(Point p1, Point p2, int s,
			BufferedImageHolder bi) {
		// The width and height come from the clamped corners, and the offset is the row-major
		// index of p1 in a buffer bi.width pixels wide.
		img.paint((RGBBufferedImageHolder)bi, p2.x - p1.x, p2.y - p1.y,
		// offset
				bi.width * p1.y + p1.x,
				// scanline stride
				bi.width, false);

	}

	@Override
	protected void paintLensFrame(Point p1, Point p2, int s, BufferedImageHolder bi) {
		// draw a frame in the current color around the magnifying glass
		// and black frames outside and inside of it
		Color colorTemp = bi.graphics.getColor();
		// Draws the outer edge in the current colour first, since the colour is changed to black
		// just after.
		bi.graphics.drawRect(p1.x - 1, p1.y - 1, p2.x - p1.x + 1, p2.y - p1.y
				+ 1);
		bi.graphics.setColor(Color.black);
		bi.graphics.drawRect(p1.x - 2, p1.y - 2, p2.x - p1.x + 3, p2.y - p1.y
				+ 3);
		bi.graphics.drawRect(p1.x
		// do not draw outside the lens
				, p1.y,
				p2.x - p1.x - 1, p2.y - p1.y - 1);
		// restore paint color
		bi.graphics.setColor(colorTemp);
	}

	@Override
	protected Point calculateLeftUpperCorner(int s) {
		Point p1 = super.calculateLeftUpperCorner(s);

		// Clamping at 0 keeps the row-major offset in paintBufferedImageHolder from going
		// negative.
		if (p1.x < 0) {
			p1.x = 0;
		}
		if (p1.y < 0) {
			p1.y = 0;
		}

		return p1;
	}

}
