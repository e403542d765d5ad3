/*
 * Wraps one BufferedImage of a fixed width, height and type, keeping the triple so a cache handler
 * can group buffers by it and the pool can allocate by it.
 */
package com.renvorio.pacs.impaxee.cache;

import java.awt.image.BufferedImage;

public class BufferedImageBuffer {

	protected final BufferedImage image;
	protected final int width, height, type;

	public BufferedImageBuffer(final int w, final int h, final int t) {
		this.width = w;
		this.height = h;
		this.type = t;
		this.image = new BufferedImage(w, h, t);
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}

	/**
	 * Element count of the raster's data buffer, e.g. 10000 for a 100x100 TYPE_INT_RGB image.
	 */
	public long getSize() {
		return image.getRaster().getDataBuffer().getSize();
	}

	public static Object[] getParameterization(final int w, final int h, final int t) {
		return new Integer[] { w, h, t };
	}
}
