/*
 * Renders a single frame of a DICOM image into a bitmap whose largest side is capped at
 * maxDimension. prepareRendering must come first. It stores the dataset and, only for image SOP
 * classes, builds the object renderer and wraps an empty presentation state so the VOI LUT can be
 * replaced. It also creates a back buffer sized from Columns and Rows. render() draws into that
 * back buffer and then copies it, downscaled if needed, into the front image returned by
 * getRenderedImage. updateRenderer swaps in a new VOI LUT for the next render.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.rendering;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.EmptyFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererFactory;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * 
 * Basic implementation of a Renderer. Maintains a front and back
 * <code>Image</code> between <code>render()</code> and
 * <code>finishedRendering()</code>. Creates RenderingContext.
 * 
 */

public class ImageRenderer implements IRenderer
{
	private static final ALogger log = ALogger.getLogger(ImageRenderer.class);
	
	private int maxDimension;
	private BufferedImage back; // render target, copied to front in finishedRendering
	private Image front = null;
	private IDicomObjectRenderer dor;
	private PresentationRenderContext prc;
	private WindowablePresentationState myFPS;
	private Attributes dataset;

	public ImageRenderer(int maxDimension) {
		this.maxDimension = maxDimension;
	}

	public void prepareRendering(IObjectInfo objectInfo, Attributes dataset2render, IPixelDataFrame<?> pdf, int frame) {
		dataset=dataset2render;
		// Cleared first so that a non-image object leaves no stale renderer, and render() only
		// logs a warning.
		dor= null;

		if (objectInfo != null && UIDUtilities.getBaseType(objectInfo.getSOPClassUID()) == UIDType.Image) {
			IFramePresentationState fps= new EmptyFramePresentationState(objectInfo.getSOPInstanceUID(), dataset);
			dor= DicomObjectRendererFactory.getInstance().createDicomObjectRenderer(dataset, pdf, frame, null);
			myFPS= new WindowablePresentationState(fps);
			dor.setPresentationState(myFPS);
			createRenderContext(objectInfo, frame);
		}
	}

	/**
	 * Has no effect until prepareRendering has built a renderer for an image object.
	 */
	public void updateRenderer(Attributes modification) {
		if (dor != null) {
			myFPS.updateVOILUT(modification);
			// Set again so the renderer picks up the changed VOI LUT.
			dor.setPresentationState(myFPS);
		}
	}
	
	@Override
	public void render() {
		if (dor != null) {
			dor.renderTo(prc);
			finishedRendering();
		} else {
			log.warn("No renderer");
		}
	}

	@Override
	public Image getRenderedImage() {
		if (front == null) {
			log.error("No image rendered");
		}
		// Null until the first successful render().
		return front;
	}
	

	protected void createRenderContext(IObjectInfo objectInfo, int frame) {
		// Falls back to 512 for missing Columns or Rows.
		back= new BufferedImage(objectInfo.getAttributes().getInt(Tag.Columns, 512), objectInfo.getAttributes().getInt(Tag.Rows, 512), BufferedImage.TYPE_INT_RGB);
		prc = new PresentationRenderContext(back);
		// Turns off both spatial mapping and displayed-area mapping, so only the LUT pipeline is
		// applied to the pixels.
		prc.setApplyMapping(false, false);
		prc.setLUTsOnly(true);
	}
	
	/**
	 * Last render step. Set the front buffer with the rendered back buffer.
	 */
	protected void finishedRendering() {
		int newWidth=back.getWidth();
		int newHeight=back.getHeight();

		// Scales by the larger ratio so both sides fit, e.g. 1024x512 with max 256 gives ratios 4
		// and 2, so 4 is used, giving 256x128.
		if (newWidth > maxDimension || newHeight > maxDimension) {
			float ratio1=(float) newWidth / maxDimension;
			float ratio2=(float) newHeight / maxDimension;
			if (ratio2 > ratio1) {
				ratio1= ratio2;
			}

			newWidth= Math.round(newWidth / ratio1);
			newHeight= Math.round(newHeight / ratio1);
			Image temp= back.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_FAST);
			// The front buffer is reused while its size matches, and recreated when the size
			// changes.
			if (front == null || front.getWidth(null) != newWidth || front.getHeight(null) != newHeight) {
				front= new BufferedImage(temp.getWidth(null), temp.getHeight(null), BufferedImage.TYPE_INT_RGB);
			}
			front.getGraphics().drawImage(temp, 0, 0, null);
		} else {
			if (front == null || front.getWidth(null) != newWidth || front.getHeight(null) != newHeight) {
				// The unscaled copy keeps the back buffer's image type, while the scaled path
				// always uses TYPE_INT_RGB.
				front= new BufferedImage(back.getWidth(), back.getHeight(), back.getType());
			}
			front.getGraphics().drawImage(back, 0, 0, null);
		}
	}

	@Override
	public Attributes getDataset() {
		return dataset;
	}
}
