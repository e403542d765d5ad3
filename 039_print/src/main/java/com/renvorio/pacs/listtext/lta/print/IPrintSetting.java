package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;

import java.awt.Color;

/**
 * 
 * This interface represents parameters with influence on the print result.
 * 
 *
 */
public interface IPrintSetting {

	/**
	 * Whether demographic text is drawn on the film.
	 */
	boolean useDemographics();

	boolean addFooter();

	IFilmBoxResolution previewResolution(PageSetting pageSetting);
	
	Color getDemographicsColor();

}
