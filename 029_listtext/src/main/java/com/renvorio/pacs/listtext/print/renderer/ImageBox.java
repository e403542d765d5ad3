package com.renvorio.pacs.listtext.print.renderer;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * One image box of a film box: where it lies on the sheet (millimetres) and the image drawn into
 * it.
 */
public class ImageBox {

	/**
	 * Scale: the image is fitted into the box. Crop: the image is printed in true size and cut at
	 * the box.
	 */
	public enum ImageFitting {
		Scale, Crop
	}

	private final Rectangle2D bounds;
	private IDicomObjectRenderer dicomObjectRenderer;
	private boolean includeMappings;
	private boolean mappingsOutside;
	private ImageFitting imageFitting = ImageFitting.Scale;

	public ImageBox(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Bounds on the sheet in millimetres.
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}

	public IDicomObjectRenderer getDicomObjectRenderer() {
		return dicomObjectRenderer;
	}

	/**
	 * Null leaves the box empty.
	 */
	public void setDicomObjectRenderer(IDicomObjectRenderer dicomObjectRenderer) {
		this.dicomObjectRenderer = dicomObjectRenderer;
	}

	public void setIncludeMappings(boolean includeMappings) {
		this.includeMappings = includeMappings;
	}

	public void setMappingsOutside(boolean mappingsOutside) {
		this.mappingsOutside = mappingsOutside;
	}

	public void setImageFitting(ImageFitting imageFitting) {
		this.imageFitting = imageFitting;
	}

	public ImageFitting getImageFitting() {
		return imageFitting;
	}

	/**
	 * Renders the image into its box on the sheet graphics.
	 * 
	 * @param g graphics of the whole sheet, in pixels
	 * @param dpi device resolution
	 * @param zoomRatio scales true size printing (1 = true size)
	 * @param device "screen" for previews, "PRINT" for print devices
	 */
	void render(Graphics2D g, double dpi, int bufferedImageType, double zoomRatio, String device) {
		if (dicomObjectRenderer == null)
			return;
		// 25.4 mm per inch. For example, 300 dpi gives about 11.81 pixels per mm.
		double pixelsPerMm = dpi / 25.4;
		int x = (int) Math.round(bounds.getX() * pixelsPerMm);
		int y = (int) Math.round(bounds.getY() * pixelsPerMm);
		// Both edges are rounded and then subtracted. This way neighbouring boxes meet on the same
		// pixel with no gap or overlap, which rounding the width alone could not ensure.
		int w = (int) Math.round((bounds.getX() + bounds.getWidth()) * pixelsPerMm) - x;
		int h = (int) Math.round((bounds.getY() + bounds.getHeight()) * pixelsPerMm) - y;
		// A box that rounds to no pixels is skipped, so the render context never gets a zero size.
		if (w <= 0 || h <= 0)
			return;
		// The child graphics is translated to the box corner and clipped to the box, so crop mode
		// cuts at the box edge. It is disposed in finally so that the sheet graphics keeps its
		// state even when rendering throws.
		Graphics2D bg = (Graphics2D) g.create(x, y, w, h);
		try {
			PresentationRenderContext prc = new PresentationRenderContext(bg, w, h, bufferedImageType);
			// Only true size printing uses the zoom. For example, 300 dpi at zoom 2 renders as if
			// at 600 dpi, which doubles the printed size. Scale mode fits the image to the box
			// whatever the zoom.
			double effectiveDPI = imageFitting == ImageFitting.Crop ? dpi * zoomRatio : dpi;
			prc.setPixelSpacingDPI(effectiveDPI, effectiveDPI);
			prc.setSizeMode(imageFitting == ImageFitting.Crop ? PresentationSizeMode.TrueSize : PresentationSizeMode.ScaleToFit);
			prc.setApplyMapping(includeMappings, !mappingsOutside);
			prc.setDevice(device);
			dicomObjectRenderer.renderTo(prc);
		} finally {
			bg.dispose();
		}
	}
}
