/*
 * Holds a frame of signed pixels in shorts, sign-extending values whose high bit lies below bit 15
 * when initFields runs; a fresh accessor per call frees the array back to the cache.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

public class ShortPixelDataFrame extends AbstractPixelDataFrame<short[]> {

	public ShortPixelDataFrame(IImagePixel ip, CacheID cid, String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public ShortPixelDataFrame(ShortPixelDataFrame pdf) {
		super(pdf);
	}

	final protected void initFields(short[] data) {
		// At high bit 15 the short's own sign bit is the pixel's sign, so the values are already
		// correct.
		if (getHighBit() == 15)
			return;
		final int sbt = getSignBitTest();
		for (int i = 0; i < data.length; i++) {
			// For example, with sbt 0x800 and v 0x0801, the result after the cast is 0xF801, which
			// is -2047.
			final int v = data[i];
			// sign-extend when the sign bit is set
			data[i] = (short) (v | ~((v & sbt) - 1));
		}
	}

	final public Class<?> getPixelDataClass() {
		return short[].class;
	}

	final public IPixelAccessor<short[]> getPixelAccessor() {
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
