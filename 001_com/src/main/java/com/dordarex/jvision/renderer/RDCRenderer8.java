package com.dordarex.jvision.renderer;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainer8CT;
import com.dordarex.base.data.RawDataContainer8NM;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.util.TicketOffice;

import java.awt.Rectangle;
import java.util.Arrays;

/**
 * 8 bit gray value image renderer.
 */
class RDCRenderer8 extends RDCRenderer
{
	private static final ALogger log = ALogger.getLogger(RDCRenderer8.class);

	/**
	 * Holds the 8 bit container; the constructor and setRawDataContainer cast to
	 * RawDataContainer8CT, so any other type fails with a ClassCastException.
	 */
	private  RawDataContainer8CT rdc;

	/**
	 * 
	 * @param objectData	frame object data providing the raw data container
	 * @param wantPst	whether a presentation state object is wanted
	 * @param zoomMode	specify ZoomMode.PIXELIDENTITY to get 1:1 fitting
	 */
	RDCRenderer8(IFrameObjectData objectData, boolean wantPst, ZoomMode zoomMode)
	{
		super(objectData, wantPst);

		// Only PIXELIDENTITY replaces the viewport handler; other modes keep the inherited one.
		if (zoomMode == ZoomMode.PIXELIDENTITY)
		{
			vpHandler = new PixelIdentityFitHandler();
		}

		rdc = (RawDataContainer8CT) objectData.getRawDataContainer();
	}

	/**
	 * The value 1 matches the cit argument used in getRaw calls to get a byte array.
	 */
	@Override
	public int getRawContentType()
	{
		// 8 bit raw content
		return 1;
	}

	/**
	 * Override Cloneable.
	 * 
	 * @return	a clone of this renderer
	 */
	@Override
	public RDCRenderer8 clone()
	{
		RDCRenderer8 r = (RDCRenderer8) super.clone();
		// The clone drops the cache id so it never shares a cached byte array with the original.
		r.windowingDataId = null;

		return r;
	}

	@Override
	public void clearWindowingCache()
	{
		// The field is cleared before the cache lookup, so later calls see no cached data.
		CacheID id = windowingDataId;
		if (id != null)
		{
			windowingDataId = null;
			tempCache.getContentBytes(id);
			id = null;
		}
	}

	/**
	 * Extracts the current image data to the given buffer, applying LUTs.
	 * 
	 * @param rimg		the result buffer
	 * @param width		view width
	 * @param height	view height
	 * @param ofs		image buffer offset
	 * @param slen		line length of the result buffer
	 */
	@Override
	protected void extractTo(int[] rimg, int width, int height, int ofs, int slen)
	{
		int[] rgb = tf.getRGB(false);
		int lofs = tf.getOffset(false);

		Rectangle r = fitImage(width, height);
		// Shifts the output start to the fitted rectangle, e.g. r.x=3, r.y=2, slen=256 gives ofs
		// += 3 + 512 = 515.
		ofs += r.x + r.y * slen;
		width = r.width;
		height = r.height;

		try
		{
			// An index error is retried once; a second failure zeroes the whole buffer without
			// logging.
			rdc.extract32bitFull(rimg, width, height, ofs, slen, xs, ys, ws, hs, transform, rgb, lofs);

		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			log.warn("cleaning high bits: non-registered overlay in image?", ex);
			try
			{
				rdc.extract32bitFull(rimg, width, height, ofs, slen, xs, ys, ws, hs, transform, rgb, lofs);
			}
			catch (ArrayIndexOutOfBoundsException ex2)
			{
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
			// The background fill also runs after a failed extraction.
			doFillBackground(rimg, width, height, ofs, slen, getBackgroundColor().getRGB());
		}

		setContentStamp(TicketOffice.getNewStamp(), 0);
	}

	/**
	 * Extracts the current image data to the given buffer, using separate
	 * windowing and look-up operations.
	 * 
	 * @param rimg		the result buffer
	 * @param width		view width
	 * @param height	view height
	 * @param ofs		image buffer offset
	 * @param slen		line length of the result buffer
	 */
	@Override
	protected void separateExtractTo(int[] rimg, int width, int height, int ofs, int slen)
	{
		// NM containers are rendered directly without the cached windowing step.
		if( rdc instanceof RawDataContainer8NM)
		{
			extractTo(rimg, width, height, ofs, slen);
			return;
		}

		// extract image to temporary array
		byte[] raw = null;

		if (windowingDataId != null)
		{
			// check validity of cache (size must match)
			raw = tempCache.getContentBytes(windowingDataId);
			// The size is compared with the unfitted view width*height, matching the length getRaw
			// allocates.
			if (raw == null || raw.length != width * height)
			{
				// CacheID no longer valid
				windowingDataId = null;
			}
		}

		if (windowingDataId == null)
		{
			// Here the cache id is created before extraction, unlike the 16 bit renderer.
			windowingDataId = tempCache.createNewTemporaryCacheID();
			raw = (byte[]) getRaw(width, height, 0, width, width * height, 1, true);
		}

		// get rgb curves to be applied
		int[] rgb = tf.getRGB(false);
		// get input x- and y-offsets in case of clipped view
		Rectangle r = fitImage(width, height);
		// getRaw fitted its own offset copy, so the fit is applied again to the caller's offset.
		int rline = width;
		int rofs = r.x + r.y * width;
		ofs += r.x + r.y * slen;
		width = r.width;
		height = r.height;
		// create ARGB output

		raw8ToRGB(raw, width, height, rofs, rline, rgb, rimg, ofs, slen);

		// store the raw data in the temporary cache
		try
		{
			// The data is stored on every call; if storing fails the id is dropped and the next
			// call extracts again.
			tempCache.putContentBytes(raw, windowingDataId);
		}
		catch (Exception e)
		{
			log.warn("Could not put windowing cache into memory", e);
			windowingDataId = null;
		}

		if (fillBG)
		{
			doFillBackground(rimg, width, height, ofs, slen, getBackgroundColor().getRGB());
		}

		setContentStamp(TicketOffice.getNewStamp(), 0);
	}

	@Override
	public void setRawBuffer(Object rawBuffer)
	{
		// invalidate windowing cache
		clearWindowingCache();
	}

	@Override
	public Object getRaw(int width, int height, int iofs, int iline, int len, int cit, boolean preLUT)
	{
		invalid = false;
		// cit 0 asks for ARGB ints from the base class.
		if (cit == 0) return super.getRaw(width, height, iofs, iline, len, cit, preLUT);

		Rectangle r = fitImage(width, height);
		int lofs = tf.getOffset(false);

		// Allocated for the whole unfitted view, while extraction writes only the fitted
		// rectangle.
		byte[] rimg = new byte[width * height];
		iofs += r.x + r.y * iline;
		width = r.width;
		height = r.height;

		try
		{
			rdc.extract8bitFull(rimg, width, height, iofs, iline, xs, ys, ws, hs, transform, lofs);

		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			log.warn("cleaning high bits: non-registered overlay in image?", ex);
			try
			{
				rdc.extract8bitFull(rimg, width, height, iofs, iline, xs, ys, ws, hs, transform, lofs);
			}
			catch (ArrayIndexOutOfBoundsException ex2)
			{
				Arrays.fill(rimg, (byte) 0);
			}
		}

		if (fillBG)
		{
			// With inverted raw data the background takes the maximum raw value cast to byte; a
			// zero fill is skipped because a new array is already zero.
			final byte fillValue = (byte) (tf.isRawDataInverted() ? getMaxRawValue() : 0);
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
	public void internalStoreToSnapshot(ViewSnapshot snap)
	{
		if (!snap.forceRGB())
		{
			// A packed width*height byte buffer without LUTs, starting at offset 0.
			byte[] rb = (byte[])getRaw(snap.getWidth(), snap.getHeight(), 0, snap.getWidth(), snap.getWidth()*snap.getHeight(), 1, false);
			snap.setDataBuffer(rb);
		}
		else
		{
			snap.setDataBuffer(getRaw(snap.getWidth(), snap.getHeight(), 0, snap.getWidth(), snap.getWidth()*snap.getHeight(), 0, false));
		}
	}

	/**
	 * For subclasses.
	 * 
	 * @param rdc the raw data container to set
	 */
	@Override
	protected void setRawDataContainer(RawDataContainer rdc)
	{
		this.rdc = (RawDataContainer8CT) rdc;
	}

}
