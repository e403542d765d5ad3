/*
 * Holds a frame of unsigned RGB pixels in ints, marking the photometric interpretation as RGB at
 * construction and leaving the stored values untouched.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;

public class RGBIntPixelDataFrame extends
		AbstractPixelDataFrame<int[]> {

	public RGBIntPixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
		setPhotometricInterpretation(PhotometricInterpretation.RGBColor);
	}

	/**
	 * Unlike the other constructor, this one does not set the photometric interpretation itself
	 * and leaves all state to the superclass copy.
	 */
	public RGBIntPixelDataFrame(RGBIntPixelDataFrame pdf) {
		super(pdf);
	}

	/**
	 * No masking or sign extension is done, so values are kept exactly as they were decoded.
	 */
	@Override
	final protected void initFields(int[] data) {
		
	}

	final public Class<?> getPixelDataClass() {
		return int[].class;
	}

	final public IPixelAccessor<int[]> getPixelAccessor() {
		return new PrivatePixelAccessor();
	}

	@Override
	public final boolean isSigned() {
		return false;
	}

	private final class PrivatePixelAccessor extends
			AbstractPixelAccessor {
	
		@Override
		protected void freeData() {
			cache.free(data);
		}
	}
}
