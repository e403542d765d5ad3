/*
 * Adapts a film size for on-screen preview. All borders are zero, so the full width and height
 * equal the printable area, and when rotated the wrapped medium's printable width and height are
 * swapped. The name passes through unchanged. One constructor wraps an existing film size, and the
 * other builds a DICOM film size from a film size ID.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.dicompm.DicomFilmSize;

public class PreviewMedium implements IFilmSize {
	private IFilmSize medium;
	private boolean rotated;

	public PreviewMedium(IFilmSize medium,boolean rotated) {
		super();
		this.medium = medium;
		this.rotated= rotated;
	}
	public PreviewMedium(FilmSizeID size,boolean rotated) {
		super();
		this.medium = new DicomFilmSize(size);
		this.rotated= rotated;
	}

	public double getBottomBorder() {
		return 0;
	}

	public double getHeight() {
		return getPrintableAreaHeight();
	}

	public double getLeftBorder() {
		return 0;
	}

	public String getName() {
		return medium.getName();
	}

	public double getPrintableAreaHeight() {
		if( rotated) {
			return medium.getPrintableAreaWidth();
		}
		else
			return medium.getPrintableAreaHeight();
	}

	public double getPrintableAreaWidth() {
		if( rotated) {
			return medium.getPrintableAreaHeight();
		}
		else
			return medium.getPrintableAreaWidth();
	}

	public double getRightBorder() {
		return 0;
	}

	public double getTopBorder() {
		return 0;
	}

	public double getWidth() {
		return getPrintableAreaWidth();
	}
}
