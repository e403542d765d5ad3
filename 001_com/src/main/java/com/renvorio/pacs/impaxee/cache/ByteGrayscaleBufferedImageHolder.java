/*
 * Grayscale holder backed by one byte per pixel, exposing the raster's byte array directly.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.hap.pacs.impaxee.awt.IImageHolder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class ByteGrayscaleBufferedImageHolder extends BufferedImageHolder {
	
	public final byte[] data;
	
	public ByteGrayscaleBufferedImageHolder(final int width, final int height) {
		super(width, height, BufferedImage.TYPE_BYTE_GRAY);
		// TYPE_BYTE_GRAY images are backed by a DataBufferByte, so the cast holds and data aliases
		// the live pixels.
		data = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
	}
	
	private ByteGrayscaleBufferedImageHolder(final ByteGrayscaleBufferedImageHolder fullImage, final int x,
																							final int y, final int w, final int h) {
		super(fullImage, x, y, w, h);
		// A sub-image shares the full parent array, so getImageArray on a sub-image returns the
		// whole parent array, not just the region.
		data = fullImage.data;
	}

	@Override
	public ByteGrayscaleBufferedImageHolder getSubImage(final int x, final int y,
									final int w, final int h) {
		return new ByteGrayscaleBufferedImageHolder(this, x, y, w, h);
	}

	@Override
	public byte[] getImageArray() {
		return data;
	}

	@Override
	public boolean isGrayscale() {
		return  true;
	}

	@Override
	public IImageHolder.BufferedImageType getType() {
		return IImageHolder.BufferedImageType.BYTE_GRAYSCALE;
	}
}
