/*
 * Builds a TIcon from a resource name or an image and description, always passing -1 and a fixed
 * HEIGHT of 32.
 */
package com.dordarex.gui.util;

import java.awt.Image;

public class TSmallButtonIcon extends TIcon
{
	private static final int HEIGHT = 32;
	
	public TSmallButtonIcon(String resourceName)
	{
		super(resourceName, -1, HEIGHT);
	}

	public TSmallButtonIcon(Image image, String desc)
	{
		super(image, desc, -1, HEIGHT);
	}
}
