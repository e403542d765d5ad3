/*
 * Selection background and foreground colours, dark blue and orange, kept as non-final public
 * statics that any code can reassign.
 */
package com.dordarex.jvision.main;

import java.awt.Color;

public class Colors {
	
	public static Color patLabelColorSelectBack 	= new Color(0x00,0x00,0x44);
	public static Color patLabelColorSelectFront	= new Color(0xff,0xc0,0x40);

}
