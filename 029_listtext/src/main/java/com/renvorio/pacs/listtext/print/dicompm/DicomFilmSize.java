/*
 * Describes one film sheet with a DICOM size name, width and height, and no borders. Because every
 * border getter returns 0, the printable area always equals the full sheet.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.print.IFilmSize;

public class DicomFilmSize implements IFilmSize {

	private double width;
	private double height;
	private String name;

	/**
	 * Takes explicit dimensions but still needs a non-null size ID, since the name comes from
	 * fs.dicom().
	 */
	public DicomFilmSize(FilmSizeID fs, double width, double height){
		this.width = width;
		this.height = height;
		this.name = fs.dicom();
	}
	
	public DicomFilmSize(FilmSizeID fs) {
		// Dimensions come from the size ID itself.
		this.width = fs.getWidth();
		this.height = fs.getHeight();
		this.name = fs.dicom();
	}

	public double getBottomBorder() {
		return 0;
	}

	public double getHeight() {
		return this.height;
	}

	public double getLeftBorder() {
		return 0;
	}

	public String getName() {
		return this.name;
	}

	public double getPrintableAreaHeight() {
		return this.height;
	}

	public double getPrintableAreaWidth() {
		return this.width;
	}

	public double getRightBorder() {
		return 0;
	}

	public double getTopBorder() {
		return 0;
	}

	public double getWidth() {
		return this.width;
	}

}
