/*
 * Builds a TIcon from a resource name or an image and description, always passing -1 and the fixed
 * HEIGHT of 40.
 */
package com.dordarex.gui.util;

import java.awt.Image;

public class TButtonIcon extends TIcon
{
	private static final int HEIGHT = 40;
	
	public TButtonIcon(String resourceName)
	{
		super(resourceName, -1, HEIGHT);
	}

	public TButtonIcon(Image image, String desc)
	{
		super(image, desc, -1, HEIGHT);
	}
}
