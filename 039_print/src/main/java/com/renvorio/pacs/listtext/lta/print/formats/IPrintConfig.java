package com.renvorio.pacs.listtext.lta.print.formats;

/**
 * All sizes are in the same user space units used for page layout.
 */
public interface IPrintConfig {

	/** @return the size of the footer */
	public double getFooterSize();
	
	/**
	 * 	 
	 * @return distance between the columns of images in user space units
	 */
	public double getGapWidth();
	
	/**
	 * @return distance between the rows of images in user space units
	 */
	public double getGapHeight();
	
	/**
	 * 	 
	 * @return space left empty below the images in user space units
	 */
	public double getBorderBottom();
	
	/**
	 * @return space left empty above the images in user space units
	 */
	public double getBorderTop();
	
	/**
	 * @return space left empty to the left of the images in user space units
	 */
	public double getBorderLeft();
	
	/**
	 * @return space left empty to the right of the images in user space units
	 */
	public double getBorderRight();
	
}
