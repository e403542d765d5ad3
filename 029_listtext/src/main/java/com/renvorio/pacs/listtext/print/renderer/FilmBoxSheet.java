package com.renvorio.pacs.listtext.print.renderer;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A film box placed on the printable area of a film or paper: lays out the image boxes (in
 * millimetres) and renders the whole sheet.
 */
public class FilmBoxSheet {

	private final FilmBox filmBox;
	private final IFilmSize filmSize;
	private final IFilmBoxResolution resolution;
	private final Double zoomRatio;
	private final boolean rotated;
	private final Annotation annotation;
	private final int horizontalSpacing;
	private final int verticalSpacing;
	private double width;
	private double height;

	/**
	 * @param zoomRatio scale of true size printing; null means 1
	 * @param rotated landscape: the printable width and height are swapped
	 * @param annotation drawn over the sheet, or null
	 * @param horizontalSpacing gap between image boxes side by side, in millimetres
	 * @param verticalSpacing gap between image boxes one above the other, in millimetres
	 */
	public FilmBoxSheet(FilmBox filmBox, IFilmSize filmSize, IFilmBoxResolution resolution, Double zoomRatio, boolean rotated,
			Annotation annotation, int horizontalSpacing, int verticalSpacing) {
		this.filmBox = filmBox;
		this.filmSize = filmSize;
		this.resolution = resolution;
		this.zoomRatio = zoomRatio;
		this.rotated = rotated;
		this.annotation = annotation;
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	/**
	 * Creates the image boxes of the film box from its layout over the printable area (replacing
	 * those it had). A film box without layout gets one image box over the whole area.
	 */
	public void layout() {
		// With rotation, width and height swap: a printable area of 200 x 250 mm gives a sheet 250
		// mm wide and 200 mm high.
		width = rotated ? filmSize.getPrintableAreaHeight() : filmSize.getPrintableAreaWidth();
		height = rotated ? filmSize.getPrintableAreaWidth() : filmSize.getPrintableAreaHeight();
		// Cleared first so that calling layout again does not add the image boxes twice.
		filmBox.imageBoxes().clear();
		IFilmBoxLayout layout = filmBox.getFilmBoxLayout();
		if (layout == null) {
			filmBox.imageBoxes().add(new ImageBox(new Rectangle2D.Double(0, 0, width, height)));
		} else {
			for (int i = 0; i < layout.getNumberOfImageBoxes(); i++) {
				Rectangle2D r = layout.getImageBoxBounds(i, width, height);
				// Half the gap comes off each side, so two neighbouring boxes end up the full
				// spacing apart. With 4 mm spacing, a 100 mm box keeps 96 mm. The cap at the box
				// size keeps the size from going negative: 10 mm spacing in a 6 mm box leaves 0
				// mm.
				double gx = Math.min(horizontalSpacing, r.getWidth()) / 2.0;
				double gy = Math.min(verticalSpacing, r.getHeight()) / 2.0;
				filmBox.imageBoxes().add(new ImageBox(new Rectangle2D.Double(r.getX() + gx, r.getY() + gy,
						r.getWidth() - 2 * gx, r.getHeight() - 2 * gy)));
			}
		}
		// The annotation is laid out on the same sheet size as the image boxes.
		if (annotation != null)
			annotation.layout(width, height);
	}

	/**
	 * Width of the sheet (printable area, rotated as printed) in millimetres; set by layout().
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Height of the sheet in millimetres; set by layout().
	 */
	public double getHeight() {
		return height;
	}

	public FilmBox getFilmBox() {
		return filmBox;
	}

	public IFilmBoxResolution getResolution() {
		return resolution;
	}

	public Double getZoomRatio() {
		return zoomRatio;
	}

	/**
	 * Renders the sheet into a new RGB image at the given resolution, for the screen.
	 * 
	 * @param withAnnotation whether the annotation is drawn
	 * @param renderingHints hints for the graphics, or null
	 */
	public BufferedImage createPreview(boolean withAnnotation, RenderingHints renderingHints, int dpi) {
		// At least 1 pixel each way, since BufferedImage needs a positive size. 250 mm at 72 DPI
		// gives round(708.7) = 709 pixels.
		int w = Math.max(1, (int) Math.round(width * dpi / 25.4));
		int h = Math.max(1, (int) Math.round(height * dpi / 25.4));
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		try {
			if (renderingHints != null)
				g.addRenderingHints(renderingHints);
			// A null zoom ratio renders at 1.
			render(g, dpi, bi.getType(), zoomRatio == null ? 1.0 : zoomRatio.doubleValue(), withAnnotation, "screen");
		} finally {
			// Disposed even when rendering throws.
			g.dispose();
		}
		return bi;
	}

	/**
	 * A renderer for the sheet at the resolution of the print device.
	 */
	public FilmBoxRenderer createFilmBoxRenderer() {
		// Uses the overall DPI, not the feed or cross-feed values. The width and height come from
		// layout(), which must run first.
		FilmBoxRenderer fbr = new FilmBoxRenderer(resolution.getResolutionDPI(), width, height);
		if (zoomRatio != null)
			fbr.setZoomRatio(zoomRatio);
		return fbr;
	}

	/**
	 * Fills the sheet black and draws the image boxes, then the annotation.
	 */
	void render(Graphics2D g, double dpi, int bufferedImageType, double zoom, boolean withAnnotation, String device) {
		// Same millimetre-to-pixel rule as the preview, but without the minimum of 1.
		int w = (int) Math.round(width * dpi / 25.4);
		int h = (int) Math.round(height * dpi / 25.4);
		g.setColor(Color.BLACK);
		// The black background is drawn first, then the image boxes, and the annotation last on
		// top.
		g.fillRect(0, 0, w, h);
		for (ImageBox ib : filmBox.imageBoxes())
			ib.render(g, dpi, bufferedImageType, zoom, device);
		if (withAnnotation && annotation != null)
			annotation.render(g, dpi / 25.4);
	}
}
