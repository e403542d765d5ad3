package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainerRGB;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.util.TicketOffice;

import java.awt.Rectangle;
import java.util.Arrays;

/**
 * Renderer for RGB (true color) images.
 */
public class RDCRendererRGB extends RDCRenderer
{
	private static final ALogger log = ALogger.getLogger(RDCRendererRGB.class);

	/**
	 * Holds the RGB container; the constructor and setRawDataContainer cast to
	 * RawDataContainerRGB.
	 */
	private RawDataContainerRGB rdc = null;
	/**
	 * The inversion is applied to the ARGB output, not through the transfer function.
	 */
	private boolean invert = false;

	/**
	 * Set only by the reset view event (id 5) and restored by reset.
	 */
	private boolean isInvertedOriginally;

	RDCRendererRGB(IFrameObjectData objectData, boolean wantPst, ZoomMode zoomMode)
	{
		super(objectData, wantPst);

		if (zoomMode == ZoomMode.PIXELIDENTITY)
		{
			vpHandler = new PixelIdentityFitHandler();
		}

		rdc = (RawDataContainerRGB) objectData.getRawDataContainer();

		// A window handler and transfer function are set up only for windowable containers.
		if (rdc.isWindowable())
		{
			initWindowing();
		}
	}

	@Override
	public boolean handleTEvent(TEvent event, Object payload, int interaction, View view)
	{
		switch (event.id)
		{
			// RGB windowable mode changed
			case TEvent.EVENTID_COLOR_WINDOWING_SYNC:

				// Event 106 carries the windowing mode as an Integer; mode 0 drops the handler,
				// and any other mode creates one only if none exists.
				final int mode = (Integer) payload;
				rdc.setWindowable(mode);
				if (0 == mode)
				{
					windowHandler = null;
				}
				else if (windowHandler == null)
				{
					initWindowing();
				}
				break;
			default:
				break;
		}

		// Every event, 106 included, is still passed to the base class.
		return super.handleTEvent(event, payload, interaction, view);
	}

	/**
	 * Applies the windowing of the given presentation state.
	 * 
	 * @param pps presentation state object or <code>null</code>
	 */
	@Override
	protected void applyLUTs(IFramePresentationState pps)
	{
		// While lossy prefetching is under way, the current handler is kept unchanged.
		if (frameObjectData.isBeingLossyPrefetched()) return;
		if (rdc != null && rdc.isWindowable())
		{
			initWindowing(pps);
		}
		else
		{
			windowHandler = null;
		}
	}

	@Override
	public PresentationLUT getPresentationLUT()
	{
		// An active inversion is reported as an Inverse presentation LUT shape.
		if (invert)
		{
			PresentationLUT pLUT = new PresentationLUT();
			pLUT.setPresentationLUTShape(PresentationLUTShape.Inverse);
			return pLUT;
		}
		return super.getPresentationLUT();
	}

	// -----------------
	// private
	// -----------------

	private void initWindowing()
	{
		initWindowing(imageInformation);
	}

	private void initWindowing(ILUTContainer lutc)
	{
		// Signedness comes from the pixel data frame, and tf is replaced by the new handler's
		// transfer function.
		windowHandler = WindowHandlerBase.getInstance(
				imageInformation, lutc, false, rdc.getPixelDataFrame()
						.isSigned(), this);
		windowHandler.setNodeID(nodeID);
		tf = windowHandler.getTransferFunction();
	}
	
	/**
	 * RGB rendering keeps no windowing cache.
	 */
	@Override
	public void clearWindowingCache()
	{
		//nop
	}

	@Override
	public RDCRendererRGB clone()
	{
		return (RDCRendererRGB) super.clone();
	}

	@Override
	protected void handleInversion(TEvent event, Object payload, int interaction, View view)
	{
		boolean ns;

		// A Boolean payload sets the state explicitly; any other payload toggles it.
		if (payload instanceof Boolean)
		{
			ns = ((Boolean) payload).booleanValue();

			// reset view event
			if (event.id == TEvent.EVENTID_VISUAL_INVERT_DEFAULT)
			{
				// store reset inversion state
				isInvertedOriginally = ns;
			}
		}
		else
		{
			// no explicit state given: toggle
			ns = !invert;
		}
		invert = ns;
	}


	/**
	 * 
	 * @return whether the image content data is inverted
	 */
	public boolean isInverted()
	{
		return invert;
	}

	/**
	 * Resets this renderer and restores the original inversion state.
	 * 
	 * @param resetTransform whether to reset shift/size as well
	 */
	@Override
	protected void reset(boolean resetTransform)
	{
		super.reset(resetTransform);
		// also reset inversion to original state
		invert = isInvertedOriginally;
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
		// get input x- and y-offsets in case of clipped view
		Rectangle r = fitImage(width, height);
		iofs += r.x + r.y * iline;
		width = r.width;
		height = r.height;
		// create ARGB output
		try
		{
			// Without a transfer function no LUT is applied and the offset is 0.
			if (tf != null)
			{
				rdc.extract32bitFull(rimg, width, height, iofs, iline,
						xs, ys, ws, hs, transform,
						tf.getRGB(false), tf.getOffset(false)
				);
			}
			else
			{
				rdc.extract32bitFull(rimg, width, height, iofs, iline,
						xs, ys, ws, hs, transform,
						null, 0
				);
			}


		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			log.warn("failed to resample RGB image", ex);
			Arrays.fill(rimg, 0);
		}
		catch (Exception e)
		{
			log.warn("Error on image drawing occured", e);
			Arrays.fill(rimg, 0);
		}

		// fill background
		if (fillBG)
		{
			doFillBackground(rimg, width, height, iofs, iline, getBackgroundColor().getRGB());
		}


		// The stamp is taken before the inversion below, within the same call.
		setContentStamp(TicketOffice.getNewStamp(), 0);

		// invert the color channels in the result image
		if (invert)
		{
			
			// XOR with 0x00ffffff flips RGB and keeps alpha, e.g. 0xFF102030 becomes 0xFFEFDFCF;
			// the background filled above is inverted too.
			int elm = iofs + height * iline;
			for (int i = iofs, p; i < elm; i += iline)
			{
				p = i;
				for (int k = width; k-- > 0; p++)
				{
					rimg[p] ^= 0x00ffffff;
				}
			}
		}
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
		extractTo(rimg, width, height, iofs, iline);
	}

	@Override
	public void setRawBuffer(Object rgbBuffer)
	{
		super.setRawBuffer(rgbBuffer);
	}


	@Override
	public RawDataContainer getRawDataContainer()
	{
		return rdc;
	}

	@Override
	protected void internalStoreToSnapshot(ViewSnapshot snap)
	{
		// Snapshots are always ARGB ints (cit 0), whatever forceRGB says.
		final int[] data = (int[])getRaw(snap.getWidth(), snap.getHeight(), 0, snap.getWidth(), snap.getWidth()*snap.getHeight(), 0, false);
		snap.setDataBuffer(data);
	}

	/**
	 * For subclasses.
	 * 
	 * @param rdc	the raw data container to set
	 */
	@Override
	protected void setRawDataContainer(RawDataContainer rdc)
	{
		this.rdc = (RawDataContainerRGB) rdc;
	}

}
