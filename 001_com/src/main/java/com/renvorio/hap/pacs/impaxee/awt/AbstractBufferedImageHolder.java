package com.renvorio.hap.pacs.impaxee.awt;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * Holds a buffered image (or a region of one) for direct pixel work: the pixel at (x, y) of the
 * holder is element {@code iofs + x * getPixelStride() + y * iline} of the backing array, which a
 * region shares with the full image. {@link #graphics} draws into the holder's region.
 */
public abstract class AbstractBufferedImageHolder implements IImageHolder {

	/** The image; for a region, the subimage. */
	public final BufferedImage image;

	/** Size of the holder in pixels. */
	public final int width, height;

	/** Number of pixels of the holder (width * height). */
	public final int numPixels;

	/** Index of the holder's first pixel in the backing array. */
	public final int iofs;

	/** Scanline stride: array elements from one row to the next. */
	public final int iline;

	/** Array elements from one pixel to the next. */
	private final int pixelStride;

	/** Graphics drawing into the holder; disposed by {@link #release()}. */
	public final Graphics2D graphics;

	/** True while the content must be painted again. */
	public boolean imgInvalid = true;

	/** True while the content is a locked (snapshot) background. */
	public boolean locked = false;

	protected AbstractBufferedImageHolder(final BufferedImage i) {
		// The offset comes from the data buffer and the strides from the sample model.
		this(i, i.getRaster().getDataBuffer().getOffset(), scanlineStrideOf(i), pixelStrideOf(i));
	}

	protected AbstractBufferedImageHolder(final BufferedImage i, final int iofs, final int scanlineStride, final int pixelStride) {
		this.image = i;
		this.width = i.getWidth();
		this.height = i.getHeight();
		this.numPixels = width * height;
		this.iofs = iofs;
		this.iline = scanlineStride;
		this.pixelStride = pixelStride;
		// Each holder owns its own graphics; release() must be called to free it.
		this.graphics = i.createGraphics();
	}

	private static int scanlineStrideOf(final BufferedImage i) {
		final SampleModel sm = i.getSampleModel();
		if (sm instanceof ComponentSampleModel) {
			return ((ComponentSampleModel) sm).getScanlineStride();
		} else if (sm instanceof SinglePixelPackedSampleModel) {
			return ((SinglePixelPackedSampleModel) sm).getScanlineStride();
		} else if (sm instanceof MultiPixelPackedSampleModel) {
			return ((MultiPixelPackedSampleModel) sm).getScanlineStride();
		}
		// Any other sample model is taken as one array element per pixel and rows of width
		// elements.
		return i.getWidth();
	}

	private static int pixelStrideOf(final BufferedImage i) {
		final SampleModel sm = i.getSampleModel();
		if (sm instanceof ComponentSampleModel) {
			return ((ComponentSampleModel) sm).getPixelStride();
		}
		// A packed model keeps a whole pixel in one element, so the stride is 1. A component model
		// with three interleaved bytes per pixel gives 3.
		return 1;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixelStride() {
		return pixelStride;
	}

	public int getScanlineStride() {
		return iline;
	}

	public abstract Object getImageArray();

	public abstract boolean isGrayscale();

	public IImageHolder.BufferedImageType getType() {
		// Only two kinds exist here: anything not grayscale is reported as INT_RGB.
		return isGrayscale() ? IImageHolder.BufferedImageType.BYTE_GRAYSCALE : IImageHolder.BufferedImageType.INT_RGB;
	}

	/**
	 * Sets every pixel of the holder's region to 0.
	 */
	public void clear() {
		final WritableRaster raster = image.getRaster();
		// One row of zeros is reused for every row, so the buffer is width * bands long, for
		// example 1536 ints for 512 pixels of 3 bands. Writing through the raster works for any
		// sample model.
		final int[] zeros = new int[width * raster.getNumBands()];
		for (int y = 0; y < height; y++) {
			raster.setPixels(0, y, width, 1, zeros);
		}
	}

	/**
	 * Frees the graphics; the holder must not be drawn into afterwards.
	 */
	public void release() {
		// The image and its pixels stay; only drawing through graphics ends.
		graphics.dispose();
	}
}
