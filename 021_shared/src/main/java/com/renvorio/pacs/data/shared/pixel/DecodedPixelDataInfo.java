package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Decoded (native) pixel data handed on directly, not through the cache.
 */
public class DecodedPixelDataInfo implements IPixelDataInfo {

	private final Object pixelData;
	private final Attributes description;

	public DecodedPixelDataInfo(Object pixelData, Attributes description) {
		this.pixelData = pixelData;
		this.description = description;
	}

	@Override
	public String getTransferSyntaxUID() {
		// null marks the data as decoded, as IPixelDataInfo requires.
		return null;
	}

	@Override
	public Attributes getDescription() {
		return description;
	}

	@Override
	public Class<?> getDataClass() {
		// Throws NullPointerException when constructed with null pixel data.
		return pixelData.getClass();
	}

	@Override
	public CacheID getCacheID() {
		// With no cache id, isDataInCacheMemory() reports true.
		return null;
	}

	@Override
	public Object getData() {
		return pixelData;
	}

	/**
	 * Decoding keeps the pixel values, so the data is lossless unless the source was lossy
	 * compressed (Lossy Image Compression other than "00").
	 */
	@Override
	public boolean isLossless() {
		// The description must not be null. The rule matches DatasetImagePixel.isLossy, inverted.
		String lossyImageCompression = description.getString(Tag.LossyImageCompression, null);
		return lossyImageCompression == null || "00".equals(lossyImageCompression); //$NON-NLS-1$
	}
}
