/*
 * Wraps an already decoded pixel data frame as info whose data is handed on directly. It has no
 * transfer syntax and no cache id, and it takes the data class and the data from the frame.
 */
package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Hands on the decoded pixels of an {@link IPixelDataFrame}.
 */
public class PixelDataFramePixelDataInfo implements IPixelDataInfo {

	private final IPixelDataFrame<?> pixelDataFrame;
	private final Attributes description;

	public PixelDataFramePixelDataInfo(IPixelDataFrame<?> pixelDataFrame, Attributes description) {
		this.pixelDataFrame = pixelDataFrame;
		this.description = description;
	}

	public IPixelDataFrame<?> getPixelDataFrame() {
		return pixelDataFrame;
	}

	@Override
	public String getTransferSyntaxUID() {
		return null;
	}

	@Override
	public Attributes getDescription() {
		return description;
	}

	@Override
	public Class<?> getDataClass() {
		return pixelDataFrame.getPixelDataClass();
	}

	@Override
	public CacheID getCacheID() {
		return null;
	}

	/**
	 * @return the decoded pixel array of the frame
	 */
	@Override
	public Object getData() {
		// Each call goes to the frame's getOriginalData, whose result the frame interface asks to
		// be passed to releaseOriginalData when done.
		return pixelDataFrame.getOriginalData();
	}

	@Override
	public boolean isLossless() {
		// Lossless when Lossy Image Compression is absent or "00"; for example, "01" gives false.
		String lossyImageCompression = description.getString(Tag.LossyImageCompression, null);
		return lossyImageCompression == null || "00".equals(lossyImageCompression); //$NON-NLS-1$
	}
}
