package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;

import org.dcm4che3.data.Attributes;

/**
 * Creates pixel data frames; contributed to the extension point
 * com.renvorio.pacs.data.shared.PixelDataFrameProvider.
 */
public interface IPixelDataFrameProvider {

	/**
	 * @param pixelInfo
	 *            the dataset describing the pixel data
	 * @param cid
	 *            the cache id of the (encoded or decoded) pixel data
	 * @param transferSyntaxUID
	 *            the transfer syntax of encoded data, null for decoded data
	 * @param dataType
	 *            the class of the decoded pixel array
	 * @return the frame, or null if the combination is not supported
	 */
	public IPixelDataFrame<?> createPixelDataFrame(Attributes pixelInfo, CacheID cid, String transferSyntaxUID,
			Class<?> dataType, IImagePixel imagePixel);

	/**
	 * Called while PixelDataConfiguration is being initialized to fill its static instance. An
	 * implementation that reads PixelDataConfiguration.instance here would see null.
	 */
	public PixelDataConfiguration loadPixelDataConfiguration();
}
