package com.dordarex.jvision.image;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.overlay.LocalizerLineOverlay;

/**
 * activeView tells the implementation whether the target view is the active one.
 */
public interface ILocalizerPlane
{
	/**
	 * Called to retrieve the corresponding image representation
	 * for this object consisting of points and a polygon described in dicom pixel coordinates.
	 */
	LocalizerLineOverlay getImageRepresentation(IImageInformation information, boolean activeView);
}
