package com.renvorio.pacs.listtext.dicomobject.renderer;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderSettings;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;

/**
 * Renders DICOM objects into new buffered images.
 */
public class DicomObjectRendererUtils {

	/**
	 * Static helpers only.
	 */
	private DicomObjectRendererUtils() {
	}

	/**
	 * Renders the renderer's current state into a new image of the given size and type.
	 * 
	 * @param applyMapping whether the displayed area (zoom/pan of the state) is applied
	 * @param settings render settings to take over, or null for the defaults
	 * @param applyIndicators whether indicators (demographics, orientation) are drawn
	 */
	public static BufferedImage toBufferedImage(IDicomObjectRenderer renderer, boolean applyMapping, int width, int height,
			int bufferedImageType, PresentationRenderSettings settings, boolean applyIndicators) {
		// The caller owns the returned image. Width and height must be positive, as BufferedImage
		// requires.
		BufferedImage bi = new BufferedImage(width, height, bufferedImageType);
		PresentationRenderContext prc = new PresentationRenderContext(bi);
		if (settings != null)
			prc.setSettings(settings);
		// Only the apply flag changes here. The context's own displayed-area mapping setting is
		// passed back as it is.
		prc.setApplyMapping(applyMapping, prc.isDisplayedAreaMapping());
		prc.setApplyIndicators(applyIndicators);
		Graphics2D g = prc.getGraphics();
		try {
			// The graphics are disposed even if rendering throws. The image is returned only on
			// success.
			renderer.renderTo(prc);
		} finally {
			g.dispose();
		}
		return bi;
	}

	/**
	 * Renders the frame of the object with the presentation state (none when null). Returns null
	 * when no renderer is available for the object.
	 */
	public static BufferedImage toBufferedImage(Attributes dicomObject, IFramePresentationState fps, boolean applyIndicators,
			IPixelDataFrame<?> frame, int frameNumber, Object accelerationObject, int width, int height, int bufferedImageType) {
		// A new renderer is created on every call, so nothing is shared between images.
		IDicomObjectRenderer renderer = DicomObjectRendererFactory.getInstance().createDicomObjectRenderer(dicomObject, frame,
				frameNumber, accelerationObject);
		if (renderer == null)
			return null;
		if (fps != null)
			renderer.setPresentationState(fps);
		// The displayed area is always applied here, with default render settings.
		return toBufferedImage(renderer, true, width, height, bufferedImageType, null, applyIndicators);
	}
}
