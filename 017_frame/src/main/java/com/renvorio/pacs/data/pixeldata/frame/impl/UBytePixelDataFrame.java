/*
 * Holds a frame of unsigned pixels in bytes, clearing the bits outside the mask in initFields;
 * each getPixelAccessor call returns a new accessor that frees the array to the cache.
 */
package com.renvorio.pacs.data.pixeldata.frame.impl;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.frame.AbstractPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;

/**
 *	PixelDataFrame, unsigned Pixel
 **/
public class UBytePixelDataFrame extends AbstractPixelDataFrame<byte[]> {


	public UBytePixelDataFrame(IImagePixel ip, CacheID cid,
			String transferSyntaxUID) {
		super(ip, cid, transferSyntaxUID);
	}

	public UBytePixelDataFrame(UBytePixelDataFrame pdf) {
		super(pdf);
	}

	@Override
	final protected void initFields(byte[] data) {
		final int m = getMask();
		// A mask of 0xFF keeps every bit of a byte, so the loop is skipped; a mask of 0x0F, for
		// example, turns 0xA7 into 0x07.
		if(m!=0xFF)
		for (int i = 0, length=data.length; i < length; i++)
			data[i] &= m;		
	}

	final public Class<?> getPixelDataClass() {
		return byte[].class;
	}

	final public IPixelAccessor<byte[]> getPixelAccessor() {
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
