package com.dordarex.jvision.renderer;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainer16CT;
import com.dordarex.base.data.RawDataContainer16NM;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.util.TicketOffice;

import java.awt.Rectangle;
import java.util.Arrays;

/**
 * 16 bit gray value image renderer.
 */
public class RDCRenderer16 extends RDCRenderer
{
	private static final ALogger log = ALogger.getLogger(RDCRenderer16.class);

	/**
	 * Holds the 16 bit container; the constructor and setRawDataContainer cast to
	 * RawDataContainer16CT, so any other container type fails there with a ClassCastException.
	 */
	private  RawDataContainer16CT rdc;

	/**
	 * 
	 * @param objectData	frame object data providing the raw data container
	 * @param wantPst	whether a presentation state object is wanted
	 * @param zoomMode	specify ZoomMode.PIXELIDENTITY to get 1:1 fitting
	 */
	public RDCRenderer16(IFrameObjectData objectData, boolean wantPst, ZoomMode zoomMode)
	{
		super(objectData, wantPst);

		// Only PIXELIDENTITY replaces the viewport handler; every other zoom mode keeps the one
		// set up by the base class.
		if (zoomMode == ZoomMode.PIXELIDENTITY)
		{
			vpHandler = new PixelIdentityFitHandler();
		}

		rdc = (RawDataContainer16CT) objectData.getRawDataContainer();
	}

	/**
	 * The value 2 matches the cit argument that separateExtractTo and internalStoreToSnapshot pass
	 * to getRaw to get a short array.
	 */
	@Override
	public int getRawContentType()
	{
		// 16 bit raw content
		return 2;
	}

	/**
	 * Override Cloneable.
	 * 
	 * @return	a clone of this renderer
	 */
	@Override
	public RDCRenderer16 clone()
	{
		RDCRenderer16 r = (RDCRenderer16) super.clone();
		// The clone gets no cache id, so it never shares a cache entry with the original and
		// creates its own on its next separate extraction.
		r.windowingDataId = null;

		return r;
	}

	@Override
	public void clearWindowingCache()
	{
		// The field is cleared before the cache is touched, so later calls see no cached data
		// whatever the lookup does.
		CacheID id = windowingDataId;

		if (id != null)
		{
			windowingDataId = null;
			tempCache.getContentShorts(id);
			id = null;
		}
	}

	/**
	 * Extracts the current image data to the given buffer, applying LUTs.
	 * 
	 * @param rimg		the result buffer
	 * @param width		view width
	 * @param height	view height
	 * @param iofs		image buffer offset
	 * @param iline		line length of the result buffer
	 */
	@Override
	protected void extractTo(int[] rimg, int width, int height, int iofs, int iline)
	{
		int[] rgb = tf.getRGB(false);
		int lofs = tf.getOffset(false);

		Rectangle r = fitImage(width, height);
		// Moves the output start to the fitted image rectangle, e.g. r.x=10, r.y=4, iline=512
		// gives iofs += 10 + 2048 = 2058; width and height then shrink to the fitted area.
		iofs += r.x + r.y * iline;
		width = r.width;
		height = r.height;

		try
		{
			// An index error is retried once; if it fails again the whole buffer is zeroed, not
			// only the fitted area.
			rdc.extract32bitFull(rimg, width, height, iofs, iline,
					xs, ys, ws, hs, transform,
					rgb, lofs);

		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			log.warn("cleaning high bits: non-registered overlay in image?:" + tf.getGrays(), ex);
			try
			{
				rdc.extract32bitFull(rimg, width, height, iofs, iline,
						xs, ys, ws, hs, transform,
						rgb, lofs);
			}
			catch (ArrayIndexOutOfBoundsException ex2)
			{
				log.warn("2nd ex: non-registered overlay in image?:" + tf.getGrays(), ex2);
				Arrays.fill(rimg, 0);
			}
		}
		catch (Exception e)
		{
			log.warn("Error on image drawing occured", e);
			Arrays.fill(rimg, 0);
		}

		// fill background
		if (fillBG)
		{
			// The background fill runs even after a failed extraction zeroed the buffer.
			doFillBackground(rimg, width, height, iofs, iline, getBackgroundColor().getRGB());
		}

		// Each extraction gets a fresh stamp, marking the content as changed.
		setContentStamp(TicketOffice.getNewStamp(), 0);
	}

	/**
	 * Extracts the current image data to the given buffer, using separate
	 * windowing and look-up operations.
	 * 
	 * @param rimg		the result buffer
	 * @param width		view width
	 * @param height	view height
	 * @param iofs		image buffer offset
	 * @param iline		line length of the result buffer
	 */
	@Override
	protected void separateExtractTo(int[] rimg, int width, int height, int iofs, int iline)
	{
		// NM containers skip the separate windowing path and are rendered in one pass.
		if( rdc instanceof RawDataContainer16NM)
		{
			extractTo(rimg, width, height, iofs, iline);
			return;
		}

		// extract image to temporary array
		short[] raw = null;

		if (windowingDataId != null)
		{
			// check validity of cache (size must match)
			raw = tempCache.getContentShorts(windowingDataId);
			// The size is checked against the unfitted view width*height, the same length getRaw
			// allocates.
			if (raw == null || raw.length != width * height)
			{
				// CacheID no longer valid
				windowingDataId = null;
			}
		}

		if (windowingDataId == null)
		{
			// Takes pre-LUT 16 bit data; the new cache id is created only after extraction has
			// returned.
			raw = (short[]) getRaw(width, height, 0, width, width * height, 2, true);

			windowingDataId = tempCache.createNewTemporaryCacheID();
		}

		// get rgb curves to be applied
		int[] rgb = tf.getRGB(false);
		// get input x- and y-offsets in case of clipped view
		Rectangle r = fitImage(width, height);
		// getRaw fitted its own copy of the offset, so the fit is applied again here to the
		// caller's offset.
		int rline = width;
		int rofs = r.x + r.y * width;
		iofs += r.x + r.y * iline;
		width = r.width;
		height = r.height;
		// create ARGB output
		raw16ToRGB(raw, width, height, rofs, rline, rgb, rimg, iofs, iline);

		// store the raw data in the temporary cache
		try
		{
			// The data is stored on every call; if storing fails the id is dropped so the next
			// call extracts again.
			tempCache.putContentShorts(raw, windowingDataId);
		}
		catch (Exception e)
		{
			log.warn("Could not put windowing cache into memory", e);
			windowingDataId = null;
		}

		if (fillBG)
		{
			doFillBackground(rimg, width, height, iofs, iline, getBackgroundColor().getRGB());
		}

		setContentStamp(TicketOffice.getNewStamp(), 0);
	}

	@Override
	public void setRawBuffer(Object o)
	{
		// invalidate windowing cache
		clearWindowingCache();
	}

	@Override
	public Object getRaw(int width, int height, int iofs, int iline, int len, int cit, boolean preLUT)
	{
		invalid = false;

		// cit 0 asks for ARGB ints, which the base class produces.
		if (cit == 0) return super.getRaw(width, height, iofs, iline, len, cit, preLUT);

		Rectangle r = fitImage(width, height);
		int lofs = tf.getOffset(false);

		// The array covers the whole unfitted view, while extraction writes only the fitted
		// rectangle at the shifted offset.
		short[] rimg = new short[width * height];
		iofs += r.x + r.y * iline;
		width = r.width;
		height = r.height;

		try
		{
			rdc.extract16bitFull(rimg, width, height, iofs, iline, xs, ys, ws, hs, transform, lofs);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			log.warn("cleaning high bits: non-registered overlay in image?:" + tf.getGrays(), ex);
			try
			{
				rdc.extract16bitFull(rimg, width, height, iofs, iline, xs, ys, ws, hs, transform, lofs);
			}
			catch (ArrayIndexOutOfBoundsException ex2)
			{
				log.warn("2nd ex: non-registered overlay in image?:" + tf.getGrays(), ex2);
				Arrays.fill(rimg, (short) 0);
			}
		}

		if (fillBG)
		{
			// With inverted raw data the background takes the maximum raw value cast to short; a
			// new array is already all zero, so zero needs no fill.
			final short fillValue = (short) (tf.isRawDataInverted() ? getMaxRawValue() : 0);
			if (fillValue != 0) // a zero background needs no filling
			{
				doFillBackground(rimg, width, height, iofs, iline, fillValue);
			}
		}

		invalid = false;
		return rimg;
	}

	@Override
	public RawDataContainer getRawDataContainer()
	{
		return rdc;
	}

	@Override
	protected void internalStoreToSnapshot(ViewSnapshot snap)
	{
		if (!snap.forceRGB())
		{
			// Offset 0 and a line length equal to the snapshot width give a packed width*height
			// short buffer without LUTs.
			short[] rb = (short[])getRaw(snap.getWidth(), snap.getHeight(), 0, snap.getWidth(), snap.getWidth()*snap.getHeight(), 2, false);
			snap.setDataBuffer(rb);
		}
		else
		{
			// forceRGB snapshots use cit 0, so the base class supplies ARGB data.
			snap.setDataBuffer(getRaw(snap.getWidth(), snap.getHeight(), 0, snap.getWidth(), snap.getWidth()*snap.getHeight(), 0, false));
		}
	}

	/**
	 * For subclasses.
	 * 
	 * @param rdc	the raw data container to set
	 */
	@Override
	protected void setRawDataContainer(RawDataContainer rdc)
	{
		this.rdc = (RawDataContainer16CT) rdc;
	}

}
