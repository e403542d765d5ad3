/*
 * Holder for TYPE_INT_RGB images exposing the raster's int array, which starts empty, is copied
 * from a given array or a persistent cache entry, or wraps an existing image.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.hap.pacs.impaxee.awt.IIntColorImageHolder;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IPersistentCache;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public class RGBBufferedImageHolder extends BufferedImageHolder implements IIntColorImageHolder {

	private static final IPersistentCache cache = DataCacheProviderFactory.getPersistentCache();
	
	public final int[] data;
	
	public RGBBufferedImageHolder(final int width, final int height) {
		super(width, height, BufferedImage.TYPE_INT_RGB);
		data = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
	}
	
	/**
	 * The image must be backed by a DataBufferInt, otherwise the cast throws ClassCastException.
	 */
	public RGBBufferedImageHolder(final BufferedImage i) {
		super(i);
		data = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
	}
	
	/**
	 * Copies exactly width*height ints, so a shorter source throws and extra elements are ignored.
	 */
	public RGBBufferedImageHolder(final int width, final int height, final int[] dataBuffer) {
		this(width, height);
		System.arraycopy(dataBuffer, 0, data, 0, data.length);
	}
	
	/**
	 * The reference taken from the persistent cache is released in finally, even when the copy
	 * fails.
	 */
	public RGBBufferedImageHolder(final int width, final int height, final CacheID id) {
		this(width, height);
		try {
			final int[] array = cache.referencePersistentInts(id);
			System.arraycopy(array, 0, data, 0, data.length);
		} finally {
			cache.releaseReference(id);
		}
	}
	
	private RGBBufferedImageHolder(final RGBBufferedImageHolder fullImage, final int x,
			final int y, final int w, final int h) {
		super(fullImage, x, y, w, h);
		data = fullImage.data;
	}

	@Override
	public RGBBufferedImageHolder getSubImage(final int x, final int y, final int w, final int h) {
		return new RGBBufferedImageHolder(this, x, y, w, h);
	}

	@Override
	public int[] getImageArray() {
		return data;
	}

	/**
	 * Fills the entire shared array, so clearing a sub-image also clears the rest of its parent.
	 */
	private void clear(final int value) {
		Arrays.fill(data, value);
	}

	@Override
	public void clear() {
		clear(0);
	}

	@Override
	public boolean isGrayscale() {
		return false;
	}
	
	public Graphics2D getGraphics() {
		return graphics;
	}
}
