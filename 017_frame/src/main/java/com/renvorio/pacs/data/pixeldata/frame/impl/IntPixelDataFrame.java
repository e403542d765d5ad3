/*
 * Holds a frame of signed pixels stored in ints, sign-extending each stored value in place when
 * initFields runs; accessors from getPixelAccessor free the array back to the cache.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

public class IntPixelDataFrame extends
		AbstractPixelDataFrame<int[]> {

	public IntPixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public IntPixelDataFrame(IntPixelDataFrame pdf) {
		super(pdf);
	}

	@Override
	final protected void initFields(int[] data) {
		// For example, with sbt 0x800 and v 0x801, ~(0x7FF) is 0xFFFFF800, so v becomes
		// 0xFFFFF801, which is -2047. With the bit clear, ~(-1) is 0 and v stays the same.
		final int sbt = getSignBitTest();
		for (int i = 0; i < data.length; i++) {
			final int v = data[i];
			// sign-extend when the sign bit is set
			data[i] = v | ~((v & sbt) - 1);
		}
	}

	final public Class<?> getPixelDataClass() {
		return int[].class;
	}

	final public IPixelAccessor<int[]> getPixelAccessor() {
		return new PrivatePixelAccessor();
	}

	@Override
	public final boolean isSigned() {
		return true;
	}

	private final class PrivatePixelAccessor extends
			AbstractPixelAccessor {
	
		@Override
		protected void freeData() {
			cache.free(data);
		}
	}
}
