package com.renvorio.pacs.listtext.config.ui;

/**
 * GUI Configuration
 */
public interface ILTAUIConfiguration
{	
	/**
	 * Is Font Scaling on?
	 * @return Font Scaling
	 */
	boolean getFontScaling();
	
	/**
	 * Font scale correction value
	 * @return correction
	 */
	double getFontScalingCorrection();
}
