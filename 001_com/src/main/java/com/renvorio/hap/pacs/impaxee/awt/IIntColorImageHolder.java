package com.renvorio.hap.pacs.impaxee.awt;

/**
 * An image holder whose backing array holds one int RGB value per pixel.
 */
public interface IIntColorImageHolder extends IImageHolder {

	/**
	 * Narrows the return type so callers get the int[] without a cast.
	 */
	@Override
	public int[] getImageArray();
}
