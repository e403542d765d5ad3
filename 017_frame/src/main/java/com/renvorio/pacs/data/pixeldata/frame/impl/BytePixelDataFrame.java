/*
 * Holds a frame of signed pixels stored one per byte. initFields sign-extends narrower values in
 * place, and each getPixelAccessor call returns a fresh accessor that hands the array back to the
 * cache when freed.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

/**
 *	PixelDataFrame, signed Pixel
 **/
public class BytePixelDataFrame extends AbstractPixelDataFrame<byte[]> {


	public BytePixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public BytePixelDataFrame(BytePixelDataFrame pdf) {
		super(pdf);
	}

	@Override
	final protected void initFields(byte[] data) {
		// At high bit 7 the byte's own sign bit is the pixel's sign, so Java already reads the
		// value correctly.
		if (getHighBit() == 7)
			return;
		final int sbt = getSignBitTest();
		for (int i = 0; i < data.length; i++) {
			// For example, with sbt 0x08 and v 0x09, ~(0x08-1) sets bits 3 and up, giving 0xF9,
			// which is -7. When the bit is clear, ~(0-1) is 0 and v stays as it is.
			final int v = data[i];
			// sign-extend when the sign bit is set
			data[i] = (byte) (v | ~((v & sbt) - 1));
		}
	}

	final public Class<?> getPixelDataClass() {
		return byte[].class;
	}

	final public IPixelAccessor<byte[]> getPixelAccessor() {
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
