/*
 * Narrows the inherited plane-information accessor to return full image information.
 */
package com.dordarex.base.data;

public interface IImageInformationProvider extends IImagePlaneInformationProvider {

	@Override
	IImageInformation getImageInformation();
}
