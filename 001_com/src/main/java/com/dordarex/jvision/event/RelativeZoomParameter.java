/*
 * Carries a relative zoom change from a source renderer to other views, together with the source's
 * density, spacing and normalized viewport center captured at creation. When match-size applies to
 * the target, the stored change is ignored and the target is scaled so its density equals the
 * source's. Otherwise the target's zoom is multiplied by the stored change. In both cases the zoom
 * is updated before the stored viewport center, if any, is restored. Results distinguish an
 * applied change, a change found unnecessary, and an unsupported request.
 */
package com.dordarex.jvision.event;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.IViewportHandler;
import com.dordarex.jvision.image.IVisView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.renderer.IMatchSizeRenderer;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

class RelativeZoomParameter extends ZoomParameter {

  private final double relativeZoomFactorChange;
  /**
   * Density of the source renderer at creation; the match-size path divides the target's density
   * by this value.
   */
  private final double density;
  private final SpacingDef spacing;
  private final boolean isMatchForced;
  // normalized center of viewport, may be null
  private final double[] interchangeableViewportCenter;

  private RelativeZoomParameter(IZoomablePixelSizeProvider renderer, double relativeZoomFactorChange, double[] interchangeableViewportCenter, boolean matchForced) {
    this.relativeZoomFactorChange = relativeZoomFactorChange;
    this.interchangeableViewportCenter = interchangeableViewportCenter;
    this.density = getDensity(renderer);
    this.spacing = renderer.getCurrentSpacingDef();
    this.isMatchForced = matchForced;
  }

  /**
   * Also forces match-size on for any non-null view, regardless of the display's synchronization
   * setting.
   */
  static RelativeZoomParameter forceMatchSize(IZoomablePixelSizeProvider renderer) {
    // no desired relativeZoomFactorChange --> only applicable for match size
    return new RelativeZoomParameter(renderer, Double.NaN, renderer.getInterchangeableViewportCenter(), true);
  }

  static RelativeZoomParameter create(IZoomablePixelSizeProvider renderer, double relativeZoomFactorChange, double[] interchangeableViewportCenter) {
    return new RelativeZoomParameter(renderer, relativeZoomFactorChange, interchangeableViewportCenter, false);
  }

  @Override
  public ZoomParameterApplicationResult applyTo(IRDCRenderer renderer, IVisView view) {
    // Renderers here go through the match-size overload below, and the renderer itself puts the
    // viewport center back after the zoom.
    return applyTo(renderer, view,
        zoomFactorChange -> applyRelativeZoomFactorChange(zoomFactorChange, renderer, view),
        renderer::restoreViewportCenterAfterZoom);
  }

  @Override
  public ZoomParameterApplicationResult applyTo(IViewportHandler handler, View view) {
    DoubleConsumer relativeZoomFactorUpdater = zoomFactorChange -> applyRelativeZoomFactorChange(zoomFactorChange, handler, view);
    // On a plain viewport handler, the stored center is delivered as a visual-zoom event with
    // flags 0.
    Consumer<double[]> interchangeableViewportCenterUpdater = viewportCenter -> handler.handleTEvent(new TEvent(TEvent.EVENTID_VISUAL_ZOOM), viewportCenter, 0, view);

    Renderer renderer = view.getRenderer();
    if (renderer instanceof IMatchSizeRenderer) {
      return applyTo((IMatchSizeRenderer) renderer, view, relativeZoomFactorUpdater, interchangeableViewportCenterUpdater);
    } else {
      return applyRelativeZoomFactorChange(relativeZoomFactorUpdater, interchangeableViewportCenterUpdater);
    }
  }

  private ZoomParameterApplicationResult applyTo(IMatchSizeRenderer renderer, IVisView view, DoubleConsumer relativeZoomFactorUpdater, Consumer<double[]> interchangeableViewportCenterUpdater) {
    // All three checks must pass. Aspect ratios count as matching when they differ by at most
    // 0.0001, and a source without spacing never matches.
    if (isMatchSizeEnabled(view) && renderer.isMatchSizeSupported() && hasMatchingAspectRatio(renderer)) {
      int viewWidth = view.getcwidth();
      renderer.setGeometry(viewWidth, view.getcheight(), 0, viewWidth);

      // For example, a target density of 1.0 and a source density of 2.0 give a change of 0.5. A
      // NaN or infinite ratio, as when either density is NaN or the source's is zero, makes the
      // request unsupported.
      double zoomFactorChange = getDensity(renderer) / density;
      boolean isApplicable = !Double.isNaN(zoomFactorChange) && !Double.isInfinite(zoomFactorChange);
      boolean isChanged = isApplicable && !DoubleEquals.equals(zoomFactorChange, 1.0);
      if (isChanged) {
        AreaFitHandler fitHandler = renderer.getAreaFitHandler();
        if (fitHandler != null) {
          // Unpinning happens only when a real change follows; a ratio within tolerance of 1.0
          // leaves both the pin and the zoom untouched.
          fitHandler.unpinZoomFactor();
        }

        applyRelativeZoomFactorChange(zoomFactorChange, relativeZoomFactorUpdater, interchangeableViewportCenterUpdater);
      }

      final ZoomParameterApplicationResult result;
      if (isChanged) {
        result = ZoomParameterApplicationResult.APPLIED;
      } else {
        if (isApplicable) {
          result = ZoomParameterApplicationResult.NO_CHANGE_NECESSARY;
        } else {
          result = ZoomParameterApplicationResult.UNSUPPORTED;
        }
      }
      return result;
    }

    // This is the fallback when match-size does not apply. The stored change is used, and it is
    // NaN, and thus unsupported, for parameters made by forceMatchSize.
    return applyRelativeZoomFactorChange(relativeZoomFactorUpdater, interchangeableViewportCenterUpdater);
  }

  private ZoomParameterApplicationResult applyRelativeZoomFactorChange(DoubleConsumer relativeZoomFactorUpdater, Consumer<double[]> interchangeableViewportCenterUpdater) {
    if (Double.isNaN(relativeZoomFactorChange)) {
      return ZoomParameterApplicationResult.UNSUPPORTED;
    }

    applyRelativeZoomFactorChange(relativeZoomFactorChange, relativeZoomFactorUpdater, interchangeableViewportCenterUpdater);
    return ZoomParameterApplicationResult.APPLIED;
  }

  private void applyRelativeZoomFactorChange(double zoomFactorChange, DoubleConsumer relativeZoomFactorUpdater, Consumer<double[]> interchangeableViewportCenterUpdater) {
    relativeZoomFactorUpdater.accept(zoomFactorChange);
    // The center is restored only after the zoom has been set; a null center leaves the viewport
    // wherever the zoom put it.
    if (interchangeableViewportCenter != null) {
      interchangeableViewportCenterUpdater.accept(interchangeableViewportCenter);
    }
  }

  private boolean isMatchSizeEnabled(IVisView view) {
    if (view == null) {
      // fail safe to false
      return false;
    }
    if (isMatchForced) {
      return true;
    }
    VisData vis = view.getVis();
    // Otherwise the setting comes from the synchronization manager of the display that owns the
    // view's visual; a view without a visual disables match-size.
    return (vis != null) && vis.getParent().getVisDisplay().getSynchronizationManager().isMatchSizeOnSynchronisation();
  }

  private boolean hasMatchingAspectRatio(IMatchSizeRenderer renderer) {
    return spacing != null && DoubleEquals.equals(spacing.getAspectRatio(), renderer.getCurrentSpacingDef().getAspectRatio(), 0.0001d);
  }

  private void applyRelativeZoomFactorChange(double multiplicativeChange, IRDCRenderer renderer, IVisView view) {
    renderer.getAreaFitHandler().applyRelativeZoomFactorChange(multiplicativeChange, renderer.getActiveImageDef(), view);
  }

  private void applyRelativeZoomFactorChange(double multiplicativeChange, IViewportHandler handler, View view) {
    // Multiplies the handler's current factor, so a factor of 1.5 with a change of 2.0 becomes
    // 3.0.
    handler.setZoomFactor(handler.getZoomFactor() * multiplicativeChange, view);
  }

  @Override
  public String toString() {
    StringBuilder desc = new StringBuilder(getClass().getSimpleName()).append('[');
    // NaN fields are left out, so a forceMatchSize parameter shows only its density.
    if (!Double.isNaN(density)) {
      desc.append("density=").append(density);
    }
    if (!Double.isNaN(relativeZoomFactorChange)) {
      if (!Double.isNaN(density)) {
        desc.append(", ");
      }
      desc.append("relativeZoomFactorChange=").append(relativeZoomFactorChange);
    }
    desc.append(']');
    return desc.toString();
  }
}
