/*
 * Base for image holders whose BufferedImage is either drawn from the shared memory pool as a
 * BufferedImageBuffer or wrapped as given. Only pool-allocated holders keep the buffer, and
 * release returns it to the pool.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.hap.pacs.impaxee.awt.AbstractBufferedImageHolder;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;

import java.awt.image.BufferedImage;

public abstract class BufferedImageHolder extends AbstractBufferedImageHolder {

	protected static final IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
	
	private BufferedImageBuffer bib;
	
	protected BufferedImageHolder(final int width, final int height, final int type) {
		this((BufferedImageBuffer) memPool.allocObject(BufferedImageBuffer.class, BufferedImageBuffer.getParameterization(width, height, type)));
	}
	
	private BufferedImageHolder(final BufferedImageBuffer bib) {
		this(bib.getImage());
		this.bib = bib;
	}
	
	protected BufferedImageHolder(final BufferedImage i) {
		super(i);
	}

	/**
	 * Sub-images share the parent's pixels; the offset advances by x pixel strides and y
	 * scanlines, e.g. x=10, y=5, stride 1, scanline 512 adds 2570.
	 */
	protected BufferedImageHolder(final BufferedImageHolder fullImage, final int x,
																final int y, final int w, final int h) {
		super(fullImage.image.getSubimage(x, y, w, h), fullImage.iofs 
																	+ x * fullImage.getPixelStride() 
																	+ y * fullImage.getScanlineStride(), 
						fullImage.getScanlineStride(), fullImage.getPixelStride());
	}

	@Override
	public void release() {
		super.release();
		// Sub-images and wrapped images have no buffer; nulling the field stops a repeated release
		// from freeing it twice.
		if (bib != null) {
			memPool.free(bib);
			bib = null;
		}
	}

	public abstract BufferedImageHolder getSubImage(final int x, final int y, final int w, final int h);
	
}
