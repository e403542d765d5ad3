package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;

/**
 * One frame of pixel data with its metrics; the pixel values are read through
 * {@link #getPixelAccessor()}.
 */
public interface IPixelDataFrame<U> {

	public int getWidth();

	public int getHeight();

	/**
	 * The frame's bits per pixel, reported next to getHighBit().
	 */
	public int getBitsPerPixel();

	public int getHighBit();

	/**
	 * @return width * height
	 */
	public int getNumPixels();

	public boolean isSigned();

	/**
	 * @return the class of the decoded pixel array: byte[], short[] or int[]
	 */
	public Class<?> getPixelDataClass();

	public IImagePixel getImagePixel();

	public PhotometricInterpretation getPhotometricInterpretation();

	/**
	 * The accessor is AutoCloseable. Close or release it after reading.
	 */
	public IPixelAccessor<U> getPixelAccessor();

	/**
	 * Returns the pixel data as decoded from the source; pass it to
	 * {@link #releaseOriginalData(Object)} when done.
	 */
	public U getOriginalData();

	/**
	 * Takes Object so the value from getOriginalData() can be passed back without knowing U.
	 */
	public void releaseOriginalData(Object data);

	/**
	 * Decodes encoded pixel data now, if it was not decoded yet.
	 */
	public void decodeData();

	/**
	 * @return the cache id of the encoded pixel data, or null if the frame was not encoded
	 */
	public CacheID getEncodedDataCacheID();
}
