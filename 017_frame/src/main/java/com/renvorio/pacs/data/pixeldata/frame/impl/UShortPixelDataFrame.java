/*
 * Holds a frame of unsigned pixels in shorts, masking each value in initFields; accessors from
 * getPixelAccessor free the array back to the cache.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

public class UShortPixelDataFrame extends
		AbstractPixelDataFrame<short[]> {

	public UShortPixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public UShortPixelDataFrame(UShortPixelDataFrame pdf) {
		super(pdf);
	}

	@Override
	final protected void initFields(short[] data) {
		// The cast keeps the low 16 bits of the mask, so a mask of 0xFFFF becomes -1 and leaves
		// values unchanged.
		final short m = (short) getMask();
		// The loop body is empty because the update step masks one element and then advances.
		for (int i = 0, length = data.length; i < length; data[i++] &= m);
	}

	final public Class<?> getPixelDataClass() {
		return short[].class;
	}

	final public IPixelAccessor<short[]> getPixelAccessor() {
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
