package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.util.Arrays;

/**
 * Writes overlay pixels into an int raster, one array entry per pixel.
 */
class IntOverlayRenderer extends AbstractOverlayRenderer {
	private int[] data;
	private int lineWidth;
	// start of y in pixels
	private int pixelBase;
	private int fill;

	/**
	 * Construct a {@link IntOverlayRenderer} with the x y origin and an int array to write the data.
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
	IntOverlayRenderer(int x, int y, int[] data, int lineWidth, int fill) {
		super(x,y);
		this.data = data;
		this.lineWidth = lineWidth;
		// Row-major index of the origin pixel, so drawing adds only xpos.
		this.pixelBase = y * lineWidth + x;
		this.fill = fill;
	}

	@Override
	protected void renderLine() {
		// Only set runs are filled; clear runs just advance xpos.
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
		// Steps one full raster row down at the origin x.
		pixelBase += lineWidth;
	}
}
