package com.dordarex.jvision.image.fithandler;

/**
 * Selects which coordinate system a ViewportDefinition's origin and size are expressed in.
 */
public enum ViewportDefinitionType {
	/**
	 * viewport [position] is given in relative units in relation to the <b>display area/size</b>;<br>
	 * [0,1] both - xo,yo,width,height where 0 is min dim and 1 is size dim,
	 */
	RELATIVE,
	/**
	 * viewport [position] is given in realtive units in relation to the <b>pixel coordinates of the image</b><br>
	 * This means relative to the not zoomed image, i.e. that position xo,yo means (1/2, 1/2) is the center of the image
	 */
	IMAGE_PIXEL_RELATIVE,
	/**
	 * same as {@link #RELATIVE}, but scaled from [0.0, width/height]
	 */
	IMAGE_PIXEL_ABSOLUTE,
	/**
	 * same as {@link #RELATIVE}, but scaled from [0.0, 1.0] and point to pixels
	 */
	IMAGE_PIXEL_ABSOLUTE_NORMALIZED,
}
