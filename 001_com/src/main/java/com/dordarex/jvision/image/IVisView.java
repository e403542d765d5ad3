/*
 * View with width and height that also hands out its VisData.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.vis.VisData;

public interface IVisView extends IViewDimension 
{
	public VisData getVis();
}
