/*
 * Holds a frame of unsigned pixels in ints, masking every stored value in initFields so that only
 * the bits the mask keeps remain; accessors free the array back to the cache.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

public class UIntPixelDataFrame extends
		AbstractPixelDataFrame<int[]> {

	public UIntPixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public UIntPixelDataFrame(UIntPixelDataFrame pdf) {
		super(pdf);
	}

	@Override
	final protected void initFields(int[] data) {
		final int m = getMask();
		// There is no shortcut for a full mask, so all values are ANDed; a mask of 0xFFF, for
		// example, turns 0xF123 into 0x123.
		for (int i = 0; i < data.length; i++)
			data[i] &= m;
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
