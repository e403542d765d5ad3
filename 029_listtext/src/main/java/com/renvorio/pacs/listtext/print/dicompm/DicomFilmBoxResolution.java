package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;

/**
 * Printer resolution in dots per inch, kept separately for cross feed and feed direction.
 */
public class DicomFilmBoxResolution implements IFilmBoxResolution {

	private int dpiCF;
	private int dpiF;
	
	/**
	 * Initialisiert die Resolution aus dem Pixel Spacing (mm)
	 * @param pixelSpacing
	 */
	public DicomFilmBoxResolution(double[] pixelSpacing) {
		// Index 1 of the spacing gives cross feed and index 0 gives feed; 25.4 mm per inch, so 0.1
		// mm spacing gives 254 dpi. The cast truncates, and a zero spacing gives
		// Integer.MAX_VALUE.
		this.dpiCF = (int) (25.4 / pixelSpacing[1]); 
		this.dpiF = (int) (25.4 / pixelSpacing[0]); 
	}
	
	/**
	 * Initialisiert die Resolution mit einem bekannten Wert
	 * @param dpi
	 */
	public DicomFilmBoxResolution(int dpi) {
		this.dpiCF = dpi; 
		this.dpiF = dpi; 
	}

	public int getCrossFeedResolutionDPI() {
		return this.dpiCF;
	}


	public int getFeedResolutionDPI() {
		return this.dpiF;
	}

	/**
	 * The general resolution reports the cross feed value.
	 */
	public int getResolutionDPI() {
		return this.dpiCF;
	}
	
}
