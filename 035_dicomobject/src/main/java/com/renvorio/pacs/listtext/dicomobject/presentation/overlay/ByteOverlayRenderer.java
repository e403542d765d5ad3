package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import java.util.Arrays;

/**
 * Writes overlay pixels straight into a byte raster, one array entry per pixel.
 */
class ByteOverlayRenderer extends AbstractOverlayRenderer {
	private byte[] data;
	private int lineWidth;
	// start of y in bytes
	private int pixelBase;
	private byte fill;

	/**
	 * Construct a {@link ByteOverlayRenderer} with the x y origin and a byte array to write the data.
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
	ByteOverlayRenderer(int x, int y, byte[] data, int lineWidth, byte fill) {
		super(x,y);
		this.data = data;
		this.lineWidth = lineWidth;
		// Index of the origin pixel in the row-major buffer. Example: x 4, y 2, lineWidth 100
		// gives 204.
		this.pixelBase = y * lineWidth + x;
		this.fill = fill;
	}

	@Override
	protected void renderLine() {
		// Clear runs only advance xpos; only set runs write the fill value.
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
		// Moves the base to the same x in the next raster row.
		pixelBase += lineWidth;
	}
}
