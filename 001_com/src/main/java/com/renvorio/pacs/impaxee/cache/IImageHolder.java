/*
 * Exposes an image as a flat int array plus its width and height.
 */
package com.renvorio.pacs.impaxee.cache;

public interface IImageHolder {

	public int[] getData();

	public int getWidth();

	public int getHeight();
}
