/*
 * Implements solid polygon "markers". Each marker is placed whole by a single click, is sized from
 * the image, is moved by a translation handle at its centroid and, if resizable, is resized by a
 * second handle at its bottom-right vertex. setPoint asks the subclass's createPolygon to build
 * the vertices in image coordinates. toScreen then maps them to integer screen coordinates and
 * repositions the handles and the bounds. handleDragged either shifts every vertex or rebuilds the
 * polygon around its center with a clamped width. The two orientation vectors are shared state:
 * they turn a resize drag into a width along the marker's own horizontal axis.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.util.List;

import javax.vecmath.Vector2d;

/**
 * Abstract base class implementation for Markers.
 * 'Markers' are solid polygon overlays that can be moved and, if resizable,
 * resized via a single handle.
 * 
 * All polygon points are stored in the object.
 */

@SuppressWarnings("serial")
abstract class AbstractMarkerPolygonOverlay extends PolygonOverlay {
  /**
   * Unit vector along the marker's top edge in image space. setPoint refreshes it, and a resize
   * drag is projected onto it to get the new width.
   */
  protected final Vector2d horizontalOrientationVector;
  protected final Vector2d verticalOrientationVector;

  /**
   * Indices into xp/yp that name the polygon's key points. Both orientation vectors start at
   * topLeft, one pointing to topEdge and one to leftEdge, and bottomRight is where the resize
   * handle sits.
   */
  static class PolygonPointIndices {
    final int topLeft;
    final int bottomRight;
    final int topEdge;
    final int leftEdge;

    PolygonPointIndices(int topLeft, int bottomRight, int topEdge, int leftEdge) {
      this.topLeft = topLeft;
      this.bottomRight = bottomRight;
      this.topEdge = topEdge;
      this.leftEdge = leftEdge;
    }
  }

  /**
   * Without indices the axes default to image x and y; otherwise they are taken from the given
   * points and normalized. Example: topLeft (0,0), topEdge (10,0) and leftEdge (0,5) give the axes
   * (1,0) and (0,1).
   */
  AbstractMarkerPolygonOverlay(double[] x, double[] y, PolygonPointIndices indices,
                               AnnotationUnits spacing,
                               boolean solid) {
    super(x, y, spacing, solid);

    if (indices == null) {
      horizontalOrientationVector = new Vector2d(1, 0);
      verticalOrientationVector = new Vector2d(0, 1);
    }
    else {
      horizontalOrientationVector = new Vector2d(x[indices.topEdge] - x[indices.topLeft], y[indices.topEdge] - y[indices.topLeft]);
      verticalOrientationVector = new Vector2d(x[indices.leftEdge] - x[indices.topLeft], y[indices.leftEdge] - y[indices.topLeft]);
      horizontalOrientationVector.normalize();
      verticalOrientationVector.normalize();
    }
  }

  public AbstractMarkerPolygonOverlay() {
    horizontalOrientationVector = new Vector2d(1, 0);
    verticalOrientationVector = new Vector2d(0, 1);
  }

  abstract boolean isResizable();

  abstract PolygonPointIndices getPolygonPointIndices();

  @Override
  protected void makeHandles(boolean createVertexHandles) {
    // Handle 0 is always the translation handle, and a second handle exists only for resizable
    // markers.
    handles = new PresentationHandle[isResizable() ? 2 : 1];

    final PresentationHandle translationHandle = new TranslationHandle(0, 0);
    handles[0] = translationHandle;

    if (isResizable()) {
      // The position given here is only temporary, because toScreen moves this handle onto the
      // bottom-right vertex.
      handles[1] = new PresentationHandle(20, 20);
    }
  }

  abstract void createPolygon(double width, double[] screenRefPoint);

  abstract DordarexSubType getType();

  /**
   * Places the complete marker at the click point v instead of adding a vertex, and returns -1 in
   * every path. Nothing is created unless the view is an ImgView2.
   */
  @Override
  protected int setPoint(int i, double[] v) {
    final View view = getView();
    if (!(view instanceof ImgView2)) {
      return -1;
    }

    horizontalOrientationVector.set(OverlayTransformationUtils.getNormalizedHorizontalOrientationVector(this));
    verticalOrientationVector.set(OverlayTransformationUtils.getNormalizedVerticalOrientationVector(this));

    // default size: a twentieth of the shorter image side
    final int minimumSideLength = Math.min(view.getImageInformation().getRows(),
                                           view.getImageInformation().getColumns());
    // Example: a 512 by 400 image gives a width of 400 / 20 = 20 image pixels, centred on v.
    createPolygon(minimumSideLength / 20.0,
                  v);
    setSolid(true);
    closed = true;
    // The point count follows however many vertices createPolygon wrote into xp.
    pointCount = xp.length;

    // The handles must exist before toScreen runs, because toScreen is what positions them.
    makeHandles(true);
    toScreen();
    return -1;
  }

  /**
   * Clamps a width to lie between a fiftieth and a half of the image's column count. With 1000
   * columns, 5 becomes 20, 800 becomes 500, and 300 stays 300.
   */
  private double getOverlayWidth(double overlayWidth) {
    int columns = getView().getImageInformation().getColumns();

    double minWidth = columns / 50.0;
    if (overlayWidth < minWidth) {
      return minWidth;
    }
    double maxWidth = columns / 2.0;
    if (overlayWidth > maxWidth) {
      return maxWidth;
    }

    return overlayWidth;
  }

  @Override
  protected void toScreen() {
    if (pointCount == 0) {
      return;
    }

    double[] o = new double[2];
    cx = 0;
    cy = 0;

    // These starting values assume every screen coordinate lies within ±100000.
    int miny = 100000, minx = 100000;
    int maxy = -100000, maxx = -100000;

    for (int i = 0; i < pointCount; i++) {
      o[0] = xp[i];
      o[1] = yp[i];
      o = toScreen(o);
      xpi[i] = (int) o[0];
      ypi[i] = (int) o[1];
      cx += xpi[i];
      cy += ypi[i];
      if (xpi[i] > maxx) {
        maxx = xpi[i];
      }
      if (ypi[i] > maxy) {
        maxy = ypi[i];
      }
      if (xpi[i] < minx) {
        minx = xpi[i];
      }
      if (ypi[i] < miny) {
        miny = ypi[i];
      }
    }

    // Integer division: the centroid is the truncated mean of the integer screen vertices.
    cx /= pointCount;
    cy /= pointCount;

    if (handles != null) {
      if (handles.length > 0)
      {
        handles[0].setPosition(cx, cy);
      }
      // move resize handle if available
      if (handles.length > 1) {
        // Reached only for resizable markers, so the subclass must return indices here.
        PolygonPointIndices indices = getPolygonPointIndices();
        handles[1].setPosition(xpi[indices.bottomRight], ypi[indices.bottomRight]);
      }
    }

    translationHandleIndex = 0;

    // The bounds enclose all vertices with a margin of one handle size on every side.
    bounds.x = minx - PresentationHandle.HANDLE_SIZE;
    bounds.y = miny - PresentationHandle.HANDLE_SIZE;
    bounds.width = maxx - minx + 2 * PresentationHandle.HANDLE_SIZE;
    bounds.height = maxy - miny + 2 * PresentationHandle.HANDLE_SIZE;

    // The shutter mask is created on first use and then refreshed from the new screen polygon on
    // every call.
    if (isShutter()) {
      if (shutterMask == null) {
        shutterMask = new BMPShutter(shutterValue);
      }
      shutterMask.update(this);
    }
  }

  @Override
  protected void handleDragged(int hind, double[] v) {
    // A drag whose pointer is outside the view changes nothing.
    if (isHandleOutsideView(v)) {
      return;
    }
    // While the marker is still being created, the handle index can equal pointCount, so it is
    // pulled back to the last point.
    if (!isCompleted() && hind == pointCount) {
      hind--;
    }
    if (hind == 0) {
      // Every vertex moves by the offset between the pointer and the centroid mapped back to image
      // space, so the centroid lands under the pointer.
      double[] d = toImage(cx, cy);
      d[0] = v[0] - d[0];
      d[1] = v[1] - d[1];
      for (int i = 0; i < pointCount; i++) {
        xp[i] += d[0];
        yp[i] += d[1];
      }
    }
    else if (hind == 1 && isResizable()) {
      PolygonPointIndices indices = getPolygonPointIndices();
      // The midpoint of the topLeft to bottomRight diagonal stays fixed, and the polygon is
      // rebuilt around it.
      final double[] center = {(xp[indices.topLeft] + xp[indices.bottomRight]) / 2.0,
              (yp[indices.topLeft] + yp[indices.bottomRight]) / 2.0};

      // The new width is the component of the vector from topLeft to the pointer along the
      // horizontal axis. Example: topLeft (100,100), pointer (130,140) and axis (1,0) give 30,
      // which is then clamped.
      double overlayWidth = new Vector2d(v[0] - xp[indices.topLeft],
                                         v[1] - yp[indices.topLeft]).dot(horizontalOrientationVector);
      createPolygon(getOverlayWidth(overlayWidth), center);
    }
    toScreen();
    setSaved(false);
  }

  @Override
  public void paintShape(BufferedImageHolder bi) {
    if (pointCount == 0) {
      return;
    }
    // The shutter is applied once the marker is completed and not selected, and always when the
    // mask is a BinBMPShutter.
    if (isShutter() && ((!isSelected() && isCompleted()) || (shutterMask instanceof BinBMPShutter))) {
      shutterMask.applyShutter(bi.getImageArray(), bi.width, bi.height);
    }

    // An alpha composite is swapped for 50% source-over, so the fill is drawn translucent.
    if (bi.graphics.getComposite() instanceof AlphaComposite) {
      bi.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    }

    final Color origCol = bi.graphics.getColor();

    // The outline uses solidOutlineColor, and the fill uses the caller's colour, which is put back
    // first.
    bi.graphics.setColor(solidOutlineColor);
    bi.graphics.drawPolygon(xpi, ypi, pointCount);

    bi.graphics.setColor(origCol);
    bi.graphics.fillPolygon(xpi, ypi, pointCount);

    bi.graphics.setPaintMode();
  }

  @Override
  public boolean supportsHistogram() {
    return false;
  }

  /**
   * stores the ROI with specific subType 
   */
  @Override
  public List<GraphicObject> storeROI() {
    List<GraphicObject> retList = super.storeROI();
    for (GraphicObject go : retList)
    {
      go.setDordarexSubType(getType());
    }
    return retList;
  }
}
