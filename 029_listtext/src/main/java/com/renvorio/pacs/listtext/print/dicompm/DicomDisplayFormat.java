/*
 * Holds one film's size ID, real width and height, dpi, orientation and image display format,
 * fixed at construction, and turns them into the objects a print renderer consumes. Each call to
 * getFilmBoxResolution, getFilmSize or getFilmBoxLayout builds a new object from these fields, so
 * callers never share a result. The layout is chosen by the runtime type of the display format,
 * and orientation is reduced to a single rotated flag.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ColumnsImageDisplayFormat;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.RowsImageDisplayFormat;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.StandardImageDisplayFormat;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;
import com.renvorio.pacs.listtext.print.renderer.layout.RowFilmBoxLayout;

import java.awt.geom.Rectangle2D;

public class DicomDisplayFormat implements IDisplayFormat {

	private FilmSizeID filmSizeID;
	private int dpi;
	private FilmOrientation filmOrientation;
	private ImageDisplayFormat imageDisplayFormat;
	private double width;
	private double height;

	public DicomDisplayFormat(FilmSizeID fs, double realWidth, double realHeight, int dpi,
			FilmOrientation fo, ImageDisplayFormat idf) {
		this.filmSizeID = fs;
		this.dpi = dpi;
		this.filmOrientation = fo;
		this.imageDisplayFormat = idf;
		// The given real width and height are passed unchanged to DicomFilmSize, so the
		// FilmSizeID's own dimensions are not used here.
		this.width= realWidth;
		this.height = realHeight;
	}

	public IFilmBoxResolution getFilmBoxResolution() {
		// A single dpi value becomes both the cross-feed and the feed resolution.
		return new DicomFilmBoxResolution(this.dpi);
	}

	public IFilmSize getFilmSize() {
		return new DicomFilmSize(this.filmSizeID , this.width, this.height);
	}

	/**
	 * Returns null when the display format is null or is none of the three handled subtypes, so
	 * callers must check the result.
	 */
	public IFilmBoxLayout getFilmBoxLayout() {
		IFilmBoxLayout filmBoxDimensions = null;
		if (this.imageDisplayFormat instanceof StandardImageDisplayFormat) {
			StandardImageDisplayFormat sidf = (StandardImageDisplayFormat) this.imageDisplayFormat;
			// The raster grid takes columns first, then rows.
			filmBoxDimensions = new RasterFilmBoxLayout(sidf
					.getNumberOfColumns(), sidf.getNumberOfRows());
		} else if (this.imageDisplayFormat instanceof RowsImageDisplayFormat) {
			RowsImageDisplayFormat ridf = (RowsImageDisplayFormat) this.imageDisplayFormat;
			// Each number is the image count of one row.
			filmBoxDimensions = new RowFilmBoxLayout(ridf.getNumbers());
		} 
		else if (this.imageDisplayFormat instanceof ColumnsImageDisplayFormat) {
			ColumnsImageDisplayFormat cidf = (ColumnsImageDisplayFormat) this.imageDisplayFormat;
			// Column formats get the row layout transposed: the counts are per column, and the
			// boxes are numbered down each column, columns left to right.
			filmBoxDimensions = new RowFilmBoxLayout(cidf.getNumbers()) {
				@Override
				public Rectangle2D getImageBoxBounds(int index, double width, double height) {
					// Width and height are swapped going into the row layout and x/y and
					// width/height swapped coming out, mirroring it across the diagonal; a super
					// result of x=10, y=0, w=30, h=40 comes back as x=0, y=10, w=40, h=30.
					Rectangle2D r = super.getImageBoxBounds(index, height, width);
					return new Rectangle2D.Double(r.getY(), r.getX(), r.getHeight(), r.getWidth());
				}
			};
		} 
		return filmBoxDimensions;
	}

	public boolean isRotated() {
		// Only Landscape counts as rotated; a null or any other orientation yields false.
		return this.filmOrientation == FilmOrientation.Landscape;
	}

	public FilmSizeID getFilmSizeID(){
		return this.filmSizeID;
	}
	
	public ImageDisplayFormat getImageDisplayFormat(){
		return this.imageDisplayFormat;
	}
	
	public FilmOrientation getFilmOrientation(){
		return this.filmOrientation;
	}
}
