package com.dordarex.jvision.image;

import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;

import javax.vecmath.Vector2d;

import org.apache.commons.lang3.exception.CloneFailedException;

/**
 * Subclass this to handle panning and zooming of the viewport.
 */
public abstract class ViewportHandler implements IViewportHandler {
  /**
   * The zoom factor cannot exceed this value.
   */
  private static final double MAXIMUM_ZOOM_FACTOR = 32.0;

  /**
   * Types of zoom regions
   */
  public enum ZoomType {
    /**
     * The zoom region has been captured using the 2D hot region
     */
    HOT_REGION,
    /**
     * The zoom region was manipulated using the mouse wheel
     */
    MOUSE_WHEEL
  }

  protected int myNodeID = 0;
  protected float centerX;
  protected float centerY;

  protected ViewportHandler() {

  }

  @Override
  public ViewportHandler clone() {
    try {
      return (ViewportHandler)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new CloneFailedException("Cloning viewport handler failed", e);
    }
  }

  @Override
  public void setNodeID(int i) {
    myNodeID = i;
  }

  /**
   * Handle zooming and panning events coming from other views.
   *
   * @return true if handled (should then not be passed down any more) false otherwise
   */
  @Override
  public boolean handleTEvent(TEvent e, Object o, int i, View v) {
    // Ignores events this view sent itself, so a view does not apply its own broadcast zoom or pan
    // a second time.
    if (e.source == v) {
      return false;
    }
    switch (e.id) {
    // panning/zooming event
    case TEvent.EVENTID_VISUAL_ZOOM:
      // Only modifier 2, the end of an interaction, is applied. Start and progress events (0 and
      // 1) from other views fall through and are not handled.
      if (e.interactionModifier == TEvent.ACTION_END) {
        if (o instanceof ZoomParameter) {
          ((ZoomParameter)o).applyTo(this, v);
          endZooming(v);
        } else {
          // Non-zoom payloads are expected to be a double array holding the normalized x and y pan
          // position.
          panNormalized(((double[])o)[0], ((double[])o)[1], v);
          endPanning(v);
        }
        return true;
      }
      break;
    // viewport definition event
    case TEvent.EVENTID_VISUAL_VIEWPORT:
      if (o instanceof ViewportDefinition) {
        ViewportDefinition vpd = (ViewportDefinition)o;
        normalizedZoom(vpd.relXo, vpd.relYo, vpd.relWidth, vpd.relHeight, v);
      }
      break;
    }

    return false;
  }

  /**
   * Notify a view tree that zooming has started for this view.
   *
   * @param v
   *          View
   */
  protected void startZooming(View v) {
    v.actionStarted(this);
  }

  /**
   * Notify a view tree that panning has started for this view.
   *
   * @param v
   *          View
   */
  protected void startPanning(View v) {
    v.actionStarted(this);
  }

  /**
   * Notify a view tree that zooming has finished for this view.
   *
   * @param v
   *          View
   */
  protected void endZooming(View v) {
    // Only node 0 reports the finished action to the view tree; handlers with any other node ID
    // stay silent.
    if (myNodeID == 0) {
      v.actionFinished(this);
    }
  }

  /**
   * Notify a view tree that panning has finished for this view.
   *
   * @param v
   *          View
   */
  protected void endPanning(View v) {
    if (myNodeID == 0) {
      v.actionFinished(this);
    }
  }

  /**
   * Computes the normalized zoom rectangle around the current center for the given zoom factor.
   *
   * @param relZoom
   *          zoom factor
   * @param normOffset
   *          receives the normalized offset
   * @param normSize
   *          receives the normalized size
   */
  private void getZoomRectModeCenter(double relZoom, Vector2d normOffset, Vector2d normSize) {
    // For zoom 4 the visible window is 0.25 wide, and with the center at 0.5 the offset is 0.375.
    normSize.x = 1.0 / relZoom;
    normSize.y = 1.0 / relZoom;
    normOffset.x = centerX - normSize.x / 2.0;
    normOffset.y = centerY - normSize.y / 2.0;
  }

  /**
   * Called when a zoom operation starts from an active center point (e.g. 2D hot regions). The center point is
   * set to (0.5,0.5). Zooming is started and a zoom event is sent.
   *
   * @param type
   *          The zoom type
   * @param zoom
   *          initial zoom factor
   * @param v
   *          View delivering the event
   */
  protected void startActiveCenterZoom(ZoomType type, double zoom, View v) {
    startZooming(v);
    // The center is reset to the middle before the start event is sent, so later progress steps
    // zoom around (0.5, 0.5).
    centerX = .5f;
    centerY = .5f;
    sendActiveCenterZoomEvent(type, v, TEvent.ACTION_START);
  }

  /**
   * 
   * Called when a zoom operation for an active center point is in progress.<br>
   * Applies the zoom factor around the center and sends a zoom progress event.
   *
   * @param type
   *          Type of zooming.
   * @param zoom
   *          current absolute zoom factor
   * @param v
   *          View delivering the event
   */
  protected void progressActiveCenterZoom(ZoomType type, double zoom, View v) {
    applyAbsoluteZoomFactor(zoom, v);
    sendActiveCenterZoomEvent(type, v, TEvent.ACTION_PROGRESS);
  }

  /**
   * 
   * Called when a zoom operation for an active center point has finished.<br>
   * Applies the zoom factor around the center and sends a zoom end event.
   *
   * @param type
   *          Type of zooming.
   * @param zoom
   *          final absolute zoom factor
   * @param v
   *          View delivering the event
   */
  protected void endActiveCenterZoom(ZoomType type, double zoom, View v) {
    // The last zoom step is applied before finishing is signalled, so the view tree sees the
    // final viewport.
    applyAbsoluteZoomFactor(zoom, v);
    endZooming(v);
    sendActiveCenterZoomEvent(type, v, TEvent.ACTION_END);
  }

  /**
   * Sets a new zoom factor for the center point and sends it to the view.
   *
   * @param zoom
   *          new absolute zoom factor
   * @param v
   *          View that's going to be affected
   */
  private void applyAbsoluteZoomFactor(double zoom, View v) {
    Vector2d normOffset = new Vector2d();
    Vector2d normSize = new Vector2d();
    getZoomRectModeCenter(restrictZoomFactor(zoom), normOffset, normSize);
    normalizedZoom(normOffset.x, normOffset.y, normSize.x, normSize.y, v);
  }

  /**
   * Sends an active center zoom event of the given type.
   *
   * @param type
   *          Zoom type
   * @param v
   *          View delivering the event
   * @param interactionModifier
   *          interaction modifier
   */
  private void sendActiveCenterZoomEvent(ZoomType type, View v, int interactionModifier) {
    TEvent te = new TEvent();
    te.source = v;
    te.id = TEvent.EVENTID_VISUAL_ZOOM;
    te.destinationNodeID = myNodeID;
    te.interactionModifier = interactionModifier;
    TEventDispatch.sendEvent(te, createZoomParameterForActiveCenterZoomEvent(type, v));
  }

  /**
   * Create a substitute event object for panning events when using active center zoomer.
   *
   * @param type
   *          Zoom region type
   * @param view
   *          view the zoom is for
   * @return The substitute object for the panning event's object
   */
  protected ZoomParameter createZoomParameterForActiveCenterZoomEvent(ZoomType type, View view) {
    // Subclasses can override this to send a richer parameter; by default it sends only the
    // current absolute zoom factor.
    return ZoomParameter.absolute(getZoomFactor());
  }

  @Override
  public void setZoomFactor(double zoomFactor, View view) {
    // The factor is clamped only from above. A zoom of 0 gives an infinite window, and negative
    // values pass through unchanged.
    double inverseZoomFactor = 1 / restrictZoomFactor(zoomFactor);
    normalizedZoom(0, 0, inverseZoomFactor, inverseZoomFactor, view);
  }

  /**
   * Restricts the zoom factor by {@link #MAXIMUM_ZOOM_FACTOR}.
   *
   * @param zoom
   *          Unrestricted zoom.
   * @return Restricted Zoom.
   */
  protected double restrictZoomFactor(final double zoom) {
    // Caps at 32, so the smallest normalized window side is 1/32.
    if (zoom > MAXIMUM_ZOOM_FACTOR) {
      return MAXIMUM_ZOOM_FACTOR;
    }
    return zoom;
  }

  /**
   * Set start coordinates and the relative width and height of the viewport. The parameters are not necessarily adjusted
   * for image dimensions (squash functions, orientation, pixel spacing)
   *
   * @param xO
   * @param yO
   * @param width
   *          >0
   * @param height
   *          >0
   * @param view
   */
  protected abstract void normalizedZoom(double xO, double yO, double width, double height, View view);

  /**
   * Start active panning (usually through mouse interaction).
   *
   * @param v
   */
  public abstract void startActivePanning(View v);

  /**
   * Subclass can set a local viewport and render it as applicable
   *
   * @param dx
   *          horizontal pan relative to the current position
   * @param dy
   *          vertical pan relative to the current position
   * @param v
   */
  public abstract void panRelative(double dx, double dy, View v);

  /**
   * Subclass can set a local viewport and render it as applicable
   *
   * @param x
   *          absolute horizontal pan position (0 = left, 1 = right)
   * @param y
   *          absolute vertical pan position (0 = top, 1 = bottom)
   * @param v
   */
  public abstract void panNormalized(double x, double y, View v);

  /**
   * End active panning (usually through mouse interaction).
   *
   * @param v
   */
  public abstract void endActivePanning(View v);
}
