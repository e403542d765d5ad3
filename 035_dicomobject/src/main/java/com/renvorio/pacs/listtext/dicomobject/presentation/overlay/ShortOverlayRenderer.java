package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.util.Arrays;

class ShortOverlayRenderer extends AbstractOverlayRenderer {
	private short[] data;
	private int lineWidth;
	// start of y in pixels
	private int pixelBase;
	private short fill;

	/**
	 * Construct a {@link ShortOverlayRenderer} with the x y origin and a short array to write the data.
	 * 
	 * @param x
	 *            x origin
	 * @param y
	 *            y origin
	 * @param data
	 *            buffer to draw on
	 * @param lineWidth
	 *            lineWidth of data
	 * @param fill
	 *            fill value
	 */
	ShortOverlayRenderer(int x, int y, short[] data, int lineWidth, short fill) {
		super(x,y);
		this.data = data;
		this.lineWidth = lineWidth;
		this.pixelBase = y * lineWidth + x;
		this.fill = fill;
	}

	@Override
	protected void renderLine() {
		if (count > 0) {
			if (prevBit > 0)
				Arrays.fill(data, pixelBase + xpos, pixelBase + xpos + count, fill);
			xpos += count;
		}
	}

	/**
	 * Goto next line.
	 */
	@Override
	public void nextLine() {
		super.nextLine();
		pixelBase += lineWidth;
	}
}
