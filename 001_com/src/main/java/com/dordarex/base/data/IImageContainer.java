/*
 * Reports how many images are available and how many are loaded.
 */
package com.dordarex.base.data;

public interface IImageContainer
{
	public int getNumberOfAvailableImages();

	public int getNumberOfLoadedImages();
}
