/*
 * Turns export input into rendered images. prepareProcessing copies optional settings from a
 * Properties map into fields, and process then renders each element with them. An
 * IRenderableObject becomes one Image of its first contained frame. An ImageObject whose SOP class
 * is an image type is rendered frame by frame through renderImage into an array of Images.
 * computeScaling derives the output size for both paths from the percentage and the width and
 * height limits.
 */
package com.renvorio.pacs.impaxee.glue.dicomobjectrenderer;

import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.listtext.dicom.exporter.image.IExportImageRenderer;
import com.renvorio.pacs.listtext.dicom.exporter.image.Image;
import com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererFactory;
import com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererUtils;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.listtext.dicomobject.renderer.IRenderableObject;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Tag;

/**
 * This processor creates images from given input data. An {@link IRenderableObject}
 * is rendered into a single {@link Image} of its first contained frame; an
 * {@link ImageObject} of an image SOP class is rendered frame by frame into an
 * array of {@link Image} objects. Rendering can be scaled by a percentage and
 * limited to a maximum width and height.
 */

public class ImageRenderer implements IExportImageRenderer{
	private static final ALogger log = ALogger.getLogger(ImageRenderer.class);
	/**
	 * Settings filled by prepareProcessing. A null Integer means that factor or limit is not
	 * applied, and a key absent from the map leaves the earlier value in place.
	 */
	private boolean includeDemographics = false;
	private Integer scalingPercentage;
	private Integer maxWidth;
	private Integer maxHeight;

	@Override
	public void prepareProcessing(Properties prop,	List<? extends Object> objectsToProcess) throws ProcessingException{
		// Each value is cast directly, so a property of another type ends in a ClassCastException,
		// not a ProcessingException.
		if(prop.containsKey("INCLUDE_DEMOGRAPHICS"))
			this.includeDemographics = (Boolean)prop.get("INCLUDE_DEMOGRAPHICS");
		
		if(prop.containsKey("SCALING_PERCENTAGE"))
			this.scalingPercentage = (Integer)prop.get("SCALING_PERCENTAGE");
		
		if(prop.containsKey("RENDER_MAX_HEIGHT"))
			this.maxHeight = (Integer)prop.get("RENDER_MAX_HEIGHT");
		
		if(prop.containsKey("RENDER_MAX_WIDTH"))
			this.maxWidth = (Integer)prop.get("RENDER_MAX_WIDTH");
		
	}

	@Override
	public void finishProcessing() throws ProcessingException {
		// NOP
	}

	@Override
	public void cleanUp() {
		// NOP
	}
	
	/**
	 * Returns the target width and height. The percentage gives a starting factor and each limit
	 * gives its own factor. While the factor is still exactly 1, a limit replaces it; otherwise
	 * the smaller factor wins. Example: a 1000x800 image at 50 percent starts at 0.5. A max width
	 * of 400 gives 0.4, which wins. A max height of 600 gives 0.75, so 0.4 stays and the result is
	 * 400x320.
	 */
	private int[] computeScaling(int imageWidth, int imageHeight){
		//default setting no scaling
		int[] result = new int[] {imageWidth,imageHeight};
		float scale = 1F;
		
		if(this.scalingPercentage != null){
			//we have a scaling factor set
			scale = this.scalingPercentage.intValue()/100.0F;
		}
		
		if(this.maxWidth != null){
			//we have a maximum allowed width
			float scaleNew = (float)maxWidth.intValue()/(float)imageWidth;
			scale = (scale == 1F)?scaleNew:Math.min(scaleNew, scale);
		}
		
		if(this.maxHeight != null){
			//we have a maximum allowed height
			float scaleNew = (float)maxHeight.intValue()/(float)imageHeight;
			scale = (scale == 1F)?scaleNew:Math.min(scaleNew, scale);
		}
		
		// Sizes are rounded to the nearest pixel. A factor of exactly 1 returns the input size
		// unchanged.
		if(scale != 1F){
			//compute the target size
			result[0]=Math.round(scale * result[0]);
			result[1]=Math.round(scale * result[1]);
		}
		
		return result;
	}
	

	@Override
	public Object process(Object element) throws ProcessingException {
		// Only the first entry of getContainedFrames is used. If that array is empty, the failure
		// surfaces as the generic ProcessingException below.
		if (element instanceof IRenderableObject) {
			IRenderableObject dor = (IRenderableObject) element;
			try {
				int[] size = computeScaling(dor.getWidth(), dor.getHeight());
				// create BufferedImage from DicomObjectRenderer
				BufferedImage bufferedImage = DicomObjectRendererUtils.toBufferedImage(dor, true, size[0], size[1], 1, null, includeDemographics);
				Image img = new Image(bufferedImage, dor.getAttributes(), dor.getContainedFrames()[0]);

				return img;
			} catch (Exception ex) {
				// Every failure in this branch is logged with its cause and rethrown with a
				// generic message, so the cause is seen only in the log.
				log.error("Couldn't create image",ex);
				throw new ProcessingException("Unknown rendering error");
			}
		}
		else if (element instanceof ImageObject) {
			ArrayList<Image> imageList = new ArrayList<Image>(2);
			
			ImageObject imageObject = (ImageObject)element;
			// Objects of non-image SOP classes are not rendered, which leaves the list empty and
			// the result null.
			if (UIDUtilities.isType(imageObject.getDataset().getString(Tag.SOPClassUID), UIDType.Image)) {
				for (int i = 0; i < imageObject.getFrameCount(); i++) {
					// A frame that throws is logged and skipped so later frames still render.
					// Frames for which renderImage returns null are also left out, so the frame
					// indexes in the result may have gaps.
					try {
						BufferedImage bufferedImage = renderImage(imageObject, i);
						if(bufferedImage != null)
							imageList.add(new Image(bufferedImage, imageObject.getDataset(), i));
					}
					catch (Exception ex) {
						log.error("Couldn't create image",ex);
					}
				}
			}
			// Callers get null when no frame was rendered; otherwise they get an Object[] of Image
			// instances.
			return imageList.isEmpty() ? null : imageList.toArray();
		}
		else {
			throw new IllegalArgumentException("Incompatible types");
		}
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		// Per-call data lives in locals. The fields shared between calls are written only by
		// prepareProcessing.
		return true;
	}

	/**
	 * Renders one 0-based frame. The frame's pixel data is wrapped in a pixel data frame keyed by
	 * the SOP instance UID, and the factory supplies a renderer. The output size comes from
	 * computeScaling on the frame's own width and height. Returns null when the factory yields no
	 * renderer or painting fails. Errors while fetching the frame propagate to the caller.
	 */
	public BufferedImage renderImage(ImageObject imageObject, int frameNo0based)
			throws ProcessingException {
		
		IPixelDataInfo pdi = imageObject.getFrame(frameNo0based);
		IPixelDataFrame<?> frame = PixelDataFrameUtilities.createPixelDataFrame(
					PixelDataFrameUtilities.DefaultPixelDataFrameProvider, pdi, imageObject.getDataset().getString(Tag.SOPInstanceUID));
		IDicomObjectRenderer dor = DicomObjectRendererFactory.getInstance()
			.createDicomObjectRenderer(imageObject.getDataset(), frame, frameNo0based, null);
		if (dor == null)
			return null;
		try {
			int[] size = computeScaling(frame.getWidth(), frame.getHeight());
			// create BufferedImage from DicomObjectRenderer
			return DicomObjectRendererUtils.toBufferedImage(dor, true, size[0], size[1], 1, null, includeDemographics);
		} catch (Exception ex) {
			log.error("Couldn't create image",ex);
			return null;
		}
	}
}
