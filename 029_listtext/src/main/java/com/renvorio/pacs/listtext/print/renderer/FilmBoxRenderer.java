package com.renvorio.pacs.listtext.print.renderer;

import java.awt.Graphics2D;

/**
 * Renders a laid out {@link FilmBoxSheet} for a print device into the graphics it is given; the
 * pixel size follows from the sheet size and the device resolution.
 */
public class FilmBoxRenderer {

	private final int dpi;
	private final int pixelWidth;
	private final int pixelHeight;
	private double zoomRatio = 1.0;
	private Graphics2D graphics;
	private int bufferedImageType;

	FilmBoxRenderer(int dpi, double widthMm, double heightMm) {
		this.dpi = dpi;
		// Millimetres to pixels at 25.4 mm per inch: 356 mm at 300 DPI gives round(4204.7) = 4205.
		// The size is at least 1 pixel.
		this.pixelWidth = Math.max(1, (int) Math.round(widthMm * dpi / 25.4));
		this.pixelHeight = Math.max(1, (int) Math.round(heightMm * dpi / 25.4));
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	/**
	 * Size of one device pixel in millimetres.
	 */
	public double getPrintingPixelSpacing() {
		// At 300 DPI, one pixel is about 0.0847 mm.
		return 25.4 / dpi;
	}

	public void setZoomRatio(double zoomRatio) {
		this.zoomRatio = zoomRatio;
	}

	/**
	 * The graphics to render into, with the type of the image behind it.
	 */
	public void setGraphics(Graphics2D graphics, int bufferedImageType) {
		this.graphics = graphics;
		this.bufferedImageType = bufferedImageType;
	}

	/**
	 * Renders the sheet (with its annotation) for printing.
	 */
	public void render(FilmBoxSheet sheet) {
		// "PRINT" names the device for the image boxes; the preview passes "screen".
		sheet.render(graphics, dpi, bufferedImageType, zoomRatio, true, "PRINT");
	}
}
