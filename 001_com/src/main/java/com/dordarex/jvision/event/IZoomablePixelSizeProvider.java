package com.dordarex.jvision.event;

import com.dordarex.jvision.image.fithandler.IViewportCenterProvider;
import com.dordarex.jvision.info.IPixelSizeProvider;

/**
 * Supplies pixel size and viewport center so that zoom can be carried from one renderer to
 * another.
 */
public interface IZoomablePixelSizeProvider extends IPixelSizeProvider, IViewportCenterProvider {

  /**
   * Get viewport center in a scale independent way using a normalized viewport, left upper corner at <0,0> and lower right at <1,1>.
   * Note the whole image could be in view, so that the critical viewport is not within the image bounds.
   *
   * @return the normalized center of viewport
   */
  @Override
  double[] getInterchangeableViewportCenter();

}
