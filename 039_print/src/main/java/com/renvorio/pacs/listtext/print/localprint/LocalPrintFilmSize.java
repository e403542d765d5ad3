/*
 * Holds one sheet size of a local printer in millimetres, together with the printable area the
 * printer reports, and derives the four margins from them. Left and top are stored as reported,
 * while right and bottom are whatever remains of the sheet beside the printable area.
 */
package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.print.IFilmSize;

import javax.print.attribute.standard.MediaSizeName;

/**
 * A paper size of a local printer, in millimetres, with the margins the printer reports.
 */
class LocalPrintFilmSize implements IFilmSize {

	/**
	 * The media name lets a print job request this very sheet, and it also gives the displayed
	 * name.
	 */
	private final MediaSizeName media;
	private final double width;
	private final double height;
	private final double left;
	private final double top;
	private final double printableWidth;
	private final double printableHeight;

	LocalPrintFilmSize(MediaSizeName media, double width, double height, double left, double top, double printableWidth,
			double printableHeight) {
		this.media = media;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.printableWidth = printableWidth;
		this.printableHeight = printableHeight;
	}

	MediaSizeName getMedia() {
		return media;
	}

	@Override
	public String getName() {
		return media.toString();
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getPrintableAreaWidth() {
		return printableWidth;
	}

	@Override
	public double getPrintableAreaHeight() {
		return printableHeight;
	}

	@Override
	public double getLeftBorder() {
		return left;
	}

	@Override
	public double getRightBorder() {
		// Remainder to the right of the printable area, clamped so it is never negative; e.g.
		// width 210, left 5 and printable width 200 give 5.
		return Math.max(0, width - left - printableWidth);
	}

	@Override
	public double getTopBorder() {
		return top;
	}

	@Override
	public double getBottomBorder() {
		// Remainder below the printable area, clamped the same way; e.g. height 297, top 5 and
		// printable height 280 give 12.
		return Math.max(0, height - top - printableHeight);
	}

	@Override
	public String toString() {
		return getName();
	}
}
