/*
 * Exposes a view's width and height through getcwidth and getcheight.
 */
package com.dordarex.jvision.image;

public interface IViewDimension
{
	int getcwidth();
	int getcheight();
}
