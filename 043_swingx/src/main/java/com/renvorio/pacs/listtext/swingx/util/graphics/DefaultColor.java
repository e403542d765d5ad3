/*
 * Fixed RGB color constants: a ramp of neutral grays running from near black to near white, and a
 * ramp of blues running from dark to light.
 */
package com.renvorio.pacs.listtext.swingx.util.graphics;

import java.awt.Color;

public class DefaultColor {
	
/**
 * Each gray has equal red, green and blue values, so it has no hue. In each blue, the blue channel
 * is the largest, rising from 62 to 216.
 */
public static final Color 
		// Gray Definitions
		GRAY_DARK = new Color(24, 24, 24), 
		GRAY_DARK_MIDDLE = new Color(48, 48, 48),
		GRAY_DARK_LIGHT = new Color(60, 60, 60),
		GRAY_MIDDLE_VERY_DARK = new Color(72, 72, 72),
		GRAY_MIDDLE_DARK = new Color(84, 84, 84),
		GRAY_MIDDLE = new Color(100, 100, 100),
		GRAY_MIDDLE_LIGHT = new Color(120, 120, 120),
		GRAY_LIGHT = new Color(150, 150, 150),
		GRAY_VERY_LIGHT = new Color(245, 245, 245),
		
		// Blue Definitions
		BLUE_VERY_DARK  = new Color( 21,  37,  62),
		BLUE_DARK  		= new Color( 35,  63,  98),
		BLUE_DARK_MIDDLE  = new Color( 48,  88, 134),
		BLUE_SELECTED  	= new Color( 63, 115, 167),
		BLUE_HIGHLIGHT  = new Color( 78, 142, 199),
		BLUE_MIDDLE  	= new Color(104, 158, 208),
		BLUE_MIDDLE_LIGHT  = new Color(129, 174, 216);
}
