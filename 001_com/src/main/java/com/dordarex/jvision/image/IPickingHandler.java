/*
 * Resolves a point in a view, given its image state and information, to a PickingResult.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.info.IImageState;

public interface IPickingHandler
{
	PickingResult pick(double x, double y, IImageState il, IImageInformation imageInformation);
}
