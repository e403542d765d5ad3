package com.dordarex.jvision.event;

import com.dordarex.jvision.image.IViewportHandler;
import com.dordarex.jvision.image.IVisView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IPixelSizeProvider;
import com.dordarex.jvision.renderer.IRDCRenderer;

/**
 * Base class for parameters for switching the zoom.
 */
public abstract class ZoomParameter {

   protected ZoomParameter() {
   }

   /**
    * Deduces some density concept number from a given renderer <code>renderer</code>.
    *
    * @param renderer An {@link IPixelSizeProvider}
    * @return some density concept factor of the renderer, which is somehow consistent with other renderers.
    */
   public static double getDensity(IPixelSizeProvider renderer) {
      // The density is simply the renderer's screen pixel size in x. The y size is ignored, so
      // non-square pixels are not taken into account.
      return renderer.getScreenPixelSizeX();
   }

   /**
    * @param renderer An {@link IZoomablePixelSizeProvider}
    * @return A {@link ZoomParameter} instance that matches the size of the given renderer to some other (zoomable-pixel-size-providing) renderer.
    */
   public static ZoomParameter matchSize(IZoomablePixelSizeProvider renderer) {
      // Builds a relative parameter whose factor is chosen so this renderer ends up with the same
      // screen density as the other renderer it is matched to.
      return RelativeZoomParameter.forceMatchSize(renderer);
   }

   /**
    * @param renderer                        An {@link IZoomablePixelSizeProvider}
    * @param relativeZoomFactorChange        The (relative) factor the zoom should be changed.
    * @return  A {@link ZoomParameter} instance that changes the zoom of the renderer by fixed factor (relative change).
    */
   public static ZoomParameter relative(IZoomablePixelSizeProvider renderer, double relativeZoomFactorChange) {
      // Keeps the renderer's current interchangeable viewport center as the fixed point, so
      // zooming scales around what is now centered.
      return relative(renderer, relativeZoomFactorChange, renderer.getInterchangeableViewportCenter());
   }

   /**
    * @param renderer                           An {@link IZoomablePixelSizeProvider}
    * @param relativeZoomFactorChange           The (relative) factor the zoom should be changed.
    * @param interchangeableViewportCenter      The vs-centered coordinates of the viewport-center-coordinate which should be preserved over the zoom factor change.
    * @return  A {@link ZoomParameter} instance that changes the zoom of the renderer by fixed factor (relative change) and interchangeable viewport center coordinate.
    */
   public static ZoomParameter relative(IZoomablePixelSizeProvider renderer, double relativeZoomFactorChange, double[] interchangeableViewportCenter) {
      // The factor multiplies the current zoom, for example 2.0 doubles it and 0.5 halves it. The
      // given center stays in place on screen across the change.
      return RelativeZoomParameter.create(renderer, relativeZoomFactorChange, interchangeableViewportCenter);
   }

   /**
    * @param absoluteZoomFactor  The absolute zoom factor to be applied.
    * @return A {@link ZoomParameter} instance which fixes the zoom factor of a renderer.
    */
   public static ZoomParameter absolute(double absoluteZoomFactor) {
      // Unlike the relative variants, no renderer is needed at creation. The same factor is set
      // outright on whichever renderer it is applied to.
      return new AbsoluteZoomParameter(absoluteZoomFactor);
   }


	/**
	 * Callers should repaint only on APPLIED. UNSUPPORTED tells them the renderer cannot take a
	 * zoom factor, so they may try another route.
	 */
	public enum ZoomParameterApplicationResult {
      /**
       * The zoom could be retrieved from renderer and could be applied.
       * A repaint action is necessary.
       */
      APPLIED,
      /**
       * The zoom could be retrieved from renderer but did not need to be applied, because
       * the zoom was already set.
       * No repaint action is necessary.
       */
      NO_CHANGE_NECESSARY,
      /**
       * The zoom could not be retrieved from renderer.
       * It does not to be applied.
       * No repaint action is necessary.
       */
      UNSUPPORTED
   }

	/**
   * Applies the zoom represented by the current instance to the renderer.
   *
   * @param renderer   The renderer to which the zoom would be applied.
   * @param visView    The visView for renderer.
   * @return whether the zoom parameter could be applied successfully.
   *         An unsuccessful application is the case, if the renderer does not
   *         support the implied application in terms of setting zoom-factor.
   */
   public abstract ZoomParameterApplicationResult applyTo(IRDCRenderer renderer, IVisView visView);

   /**
    * Applies the zoom represented by the current instance to the renderer.
    *
    * @param viewportHandler An object that has access to the zoom of the renderer.
    * @param view            The view geometry properties of the renderer.
    * @return whether the zoom parameter could be applied successfully.
    *         An unsuccessful application is the case, if the renderer does not
    *         support the implied application in terms of setting zoom-factor.
    */
   public abstract ZoomParameterApplicationResult applyTo(IViewportHandler viewportHandler, View view);

}
