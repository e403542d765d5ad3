/*
 * Sets an absolute zoom factor, either through a renderer's area-fit handler or directly on a
 * viewport handler, and always reports the result as applied.
 */
package com.dordarex.jvision.event;

import com.dordarex.jvision.image.IViewportHandler;
import com.dordarex.jvision.image.IVisView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.renderer.IRDCRenderer;

public class AbsoluteZoomParameter extends ZoomParameter {

  private final double zoom;

  AbsoluteZoomParameter(double zoom) {
    this.zoom = zoom;
  }

  @Override
  public ZoomParameterApplicationResult applyTo(IRDCRenderer renderer, IVisView view) {
    renderer.getAreaFitHandler().setZoomFactor(zoom, renderer.getActiveImageDef(), view);
    return ZoomParameterApplicationResult.APPLIED;
  }

  @Override
  public ZoomParameterApplicationResult applyTo(IViewportHandler handler, View view) {
    handler.setZoomFactor(zoom, view);
    return ZoomParameterApplicationResult.APPLIED;
  }

  /**
   * Converts to a relative change by dividing the target factor by the current one: a zoom of 2.0
   * with a current factor of 0.5 gives a change of 4.0.
   */
  public ZoomParameter toRelative(IZoomablePixelSizeProvider renderer, double currentZoomFactor) {
    return ZoomParameter.relative(renderer, zoom / currentZoomFactor);
  }

  @Override
  public String toString() {
    return new StringBuilder(getClass().getSimpleName()).append('[').append("zoom=").append(zoom).append(']').toString();
  }
}
