package com.renvorio.hap.pacs.impaxee.awt;

import java.awt.image.BufferedImage;

/**
 * A buffered image together with direct access to its backing pixel array.
 */
public interface IImageHolder {

	/**
	 * The layout of the backing pixel array.
	 */
	public enum BufferedImageType {
		/** One int per pixel, 0xRRGGBB. */
		INT_RGB,
		/** One byte per pixel, a gray value. */
		BYTE_GRAYSCALE
	}

	/**
	 * The image whose pixels are held in the array returned by getImageArray.
	 */
	public BufferedImage getImage();

	/**
	 * The backing pixel array (int[] or byte[]), shared with the image.
	 */
	public Object getImageArray();

	public boolean isGrayscale();

	/**
	 * Tells whether getImageArray returns an int[] (INT_RGB) or a byte[] (BYTE_GRAYSCALE).
	 */
	public BufferedImageType getType();
}
