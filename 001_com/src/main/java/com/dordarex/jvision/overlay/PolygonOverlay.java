/*
 * Keeps a polygon or polyline annotation as image-space vertices in xp/yp, with rounded screen
 * copies in xpi/ypi that toScreen rebuilds from them. During placement, setPoint adds vertices
 * until a click near the first vertex or the last placed vertex ends it. Afterwards,
 * handleInteraction moves one vertex or the whole shape and calls toScreen each time. toScreen
 * also refreshes the handles, bounds, perimeter, area, histogram statistics and any shutter mask.
 * Painting, hit testing and DICOM export read the same arrays, and the closed flag decides whether
 * an edge joins the last vertex back to the first.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class PolygonOverlay extends StatisticsPresentationObject implements IExtendedPointSequence, IGraphicObjectContainer,
    IMeasurementOverlay {

  /**
   * Image-space vertex coordinates; the arrays may be longer than pointCount, and only the first
   * pointCount entries are vertices.
   */
  protected double[] xp, yp;
  protected int pointCount;
  /**
   * Screen-space vertices rounded from xp/yp by toScreen, indexed the same way as xp/yp.
   */
  protected int[] xpi, ypi;
  /**
   * Integer mean of the screen vertices, where the translation handle is placed.
   */
  protected int cx, cy;
  /**
   * Bit i hides the edge from vertex i to vertex i+1; bit pointCount-1 hides the closing edge.
   */
  protected BitSet invisibleEdges;
  protected boolean closed = false;
  private ImageRegion ir = new ImageRegion(this);
  private double area;
  private double length;

  public PolygonOverlay() {
    super("Polygon");
  }

  public PolygonOverlay(String s) {
    super(s);
  }

  public PolygonOverlay(double[] x, double[] y, AnnotationUnits spacing, boolean solid) {
    this(x, y, spacing, solid, false, true);
  }

  public PolygonOverlay(double[] x, double[] y, AnnotationUnits spacing, boolean solid, boolean shutterMode, boolean showManipulationHandles) {
    this();
    setShutterMode(shutterMode);
    if (!shutterMode) {
      setSolid(solid);
    }
    else {
      setSolid(false);
    }
    xp = x;
    yp = y;
    // A path whose last point repeats the first is treated as closed and the duplicate is dropped,
    // e.g. x {1,4,1}, y {2,6,2} keeps two vertices with closed set; a single point never counts as
    // closed.
    closed = !(xp.length == 1) && (xp[0] == xp[xp.length - 1]) && (yp[0] == yp[yp.length - 1]);
    if (closed) {
      xp = new double[xp.length - 1];
      yp = new double[yp.length - 1];
      System.arraycopy(x, 0, xp, 0, xp.length);
      System.arraycopy(y, 0, yp, 0, yp.length);
    }
    if (shutterMode) { // Shutter can be only closed
      closed = true;
    }
    pointCount = xp.length;
    xpi = new int[xp.length];
    ypi = new int[xp.length];
    setSpacing(spacing);
    makeHandles(showManipulationHandles);
  }

  @Override
  public double[] getXCoordinates() {
    // Closed or solid shapes repeat the first vertex at the end so callers get an explicitly
    // closed path, e.g. 3 vertices give 4 values.
    double[] x = new double[pointCount + ((isSolid() || closed) ? 1 : 0)];
    System.arraycopy(xp, 0, x, 0, pointCount);
    if (isSolid() || closed) {
      x[pointCount] = x[0];
    }
    return x;
  }

  @Override
  public double[] getYCoordinates() {
    double[] y = new double[pointCount + ((isSolid() || closed) ? 1 : 0)];
    System.arraycopy(yp, 0, y, 0, pointCount);
    if (isSolid() || closed) {
      y[pointCount] = y[0];
    }
    return y;
  }

  @Override
  public int getPointCount() {
    // Matches the array length returned by getXCoordinates and getYCoordinates.
    return pointCount + ((isSolid() || closed) ? 1 : 0);
  }

  @Override
  public BitSet getInvisibleEdges() {
    return invisibleEdges;
  }

  @Override
  public Double getSliceThickness() {
    return getView().getImageInformation().getSliceThickness();
  }

  @Override
  public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
    super.initPlacement(x, y, spacing, isSolid, inverted);
    makeHandles();
  }

  @Override
  public boolean isROI() {
    return !isShutter();
  }

  protected void makeHandles() {
    makeHandles(true);
  }

  /**
   * Rebuilds the handles from xpi/ypi. With vertex handles there is one per point, followed by the
   * translation handle at index pointCount; otherwise, or when there are no points, only the
   * translation handle is made. cx/cy use integer division, so e.g. screen x values 1, 2 and 4
   * give cx 2.
   */
  protected void makeHandles(boolean createVertexHandles) {
    cx = 0;
    cy = 0;
    if (pointCount == 0) {
      handles = new PresentationHandle[] { new TranslationHandle(cx, cy) };
      return;
    }
    handles = new PresentationHandle[createVertexHandles ? pointCount + 1 : 1];
    for (int i = 0; i < pointCount; ++i) {
      if (createVertexHandles) {
        handles[i] = new PresentationHandle(xpi[i], ypi[i]);
      }
      cx += xpi[i];
      cy += ypi[i];
    }
    cx /= pointCount;
    cy /= pointCount;
    handles[createVertexHandles ? pointCount : 0] = new TranslationHandle(cx, cy);
  }

  /**
   * Recomputes all screen-dependent state from xp/yp; every change to xp/yp must be followed by
   * this call for painting, handles and measurements to match.
   */
  @Override
  protected void toScreen() {
    double p[] = new double[2];
    cx = 0;
    cy = 0;
    int miny = 100000;
    int minx = 100000;
    int maxy = -100000;
    int maxx = -100000;
    for (int i = 0; i < pointCount; ++i) {
      p[0] = xp[i];
      p[1] = yp[i];
      p = toScreen(p);
      // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, e.g.
      // 3.6 becomes 4.
      xpi[i] = (int) (p[0] + 0.5);
      ypi[i] = (int) (p[1] + 0.5);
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
    // Divides by pointCount, so this needs at least one vertex.
    cx /= pointCount;
    cy /= pointCount;
    // Vertex handles take the position of the point with the same index, which relies on them
    // preceding the translation handle as makeHandles and setPoint arrange.
    for (int i = 0; i < handles.length; ++i) {
      PresentationHandle h = handles[i];
      if (h.isTranslationHandle()) {
        h.setPosition(cx, cy);
      }
      else {
        h.setPosition(xpi[i], ypi[i]);
      }
    }
    translationHandleIndex = pointCount;
    // Bounds are the vertex box padded by HANDLE_SIZE on every side, e.g. minx 10 and maxx 50 give
    // x of 10 minus HANDLE_SIZE and a width of 40 plus twice HANDLE_SIZE.
    bounds.x = minx - PresentationHandle.HANDLE_SIZE;
    bounds.y = miny - PresentationHandle.HANDLE_SIZE;
    bounds.width = maxx - minx + 2 * PresentationHandle.HANDLE_SIZE;
    bounds.height = maxy - miny + 2 * PresentationHandle.HANDLE_SIZE;
    // Measurements are computed only when a first owned companion exists and the spacing is in
    // pixels; otherwise area and length keep their previous values.
    if (ownedCompanions != null && ownedCompanions.length > 0 && ownedCompanions[0] != null && spacingType == AnnotationUnits.Pixel) {
      length = 0;
      area = 0;
      double dpsx = getDataPixelSizeX();
      double dpsy = getDataPixelSizeY();
      for (int i = 1; i < pointCount; ++i) {
        double vx = xp[i] - xp[i - 1];
        double vy = yp[i] - yp[i - 1];
        // Segment length with each axis scaled by its data pixel size, e.g. a step of 3 by 4
        // pixels at size 1 adds 5.
        length += Math.sqrt(vx * vx * dpsx * dpsx + vy * vy * dpsy * dpsy);
        if (closed) {
          // Shoelace terms scaled by both pixel sizes; the term for the closing edge is added
          // after the loop.
          area += xp[i - 1] * dpsx * yp[i] * dpsy - yp[i - 1] * dpsx * xp[i] * dpsy;
        }
      }
      if (closed) {
        double vx = xp[pointCount - 1] - xp[0];
        double vy = yp[pointCount - 1] - yp[0];
        length += Math.sqrt(vx * vx * dpsx * dpsx + vy * vy * dpsy * dpsy);
        area += xp[pointCount - 1] * dpsx * dpsy * yp[0] - yp[pointCount - 1] * xp[0] * dpsx * dpsy;
      }
      // Halving the absolute shoelace sum gives the area for either winding: the unit square
      // (0,0),(1,0),(1,1),(0,1) sums to 2, giving area 1 and perimeter 4.
      area = Math.abs(area / 2.);

      if (closed) {
        // Statistics are recomputed only for a polygon of three or more points whose shape
        // changed; the flag is cleared first, so later calls skip the histogram until shapeChanged
        // is set again.
        if (pointCount > 2 && shapeChanged && getImageState().getWindow() != null) {
          shapeChanged = false;
          IImageRegionProperties stats = updateHistogram(ir); // Store the
                                                              // calculated
                                                              // stats to the
                                                              // image region
                                                              // to avoid
                                                              // double
                                                              // calculation

          ArrayList<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
          overlayInformationList.add(createAreaInformation(area));
          overlayInformationList.add(createOverlayInformation(OverlayInformationID.PERIMETER, length));
          setNonEditableAnnotation(overlayInformationList, stats);
        }

      }
      else {
        // Open polylines report only their length.
        IOverlayInformation overlayLengthInformation = new OverlayLengthInformation(length, dimensionUnit());
        setNonEditableAnnotation(Collections.singletonList(overlayLengthInformation), null);
      }
    }
    // The shutter mask is created on first use and then refreshed from this shape on every call.
    if (isShutter()) {
      if (shutterMask == null) {
        shutterMask = new BMPShutter(shutterValue);
      }
      shutterMask.update(this);
    }
  }

  public void setShutterMask(Shutter shutter) {
    shutterMask = shutter;
  }

  /**
   * Hook method.
   * 
   * @return float
   */
  protected float getOpacity() {
    return 0.5f;
  }

  /**
   * Hook method.
   * 
   * @return Color
   */
  protected Color getSolidOutlineColor() {
    return PresentationObject.solidOutlineColor;
  }

  @Override
  protected void paintShape(BufferedImageHolder bi, boolean isSolid) {
    // Because && binds tighter than ||, the mask is applied either for a completed, unselected
    // shutter or whenever the mask is a BinBMPShutter.
    if (isShutter() && (!isSelected() && isCompleted() || shutterMask instanceof BinBMPShutter)) {
      shutterMask.applyShutter(bi.getImageArray(), bi.width, bi.height);
    }
    if (xpi != null) {
      if (isSolid && closed) {
        Color save = bi.graphics.getColor();
        // Translucency is set only when the graphics already uses an AlphaComposite.
        boolean isAlphaSupported = bi.graphics.getComposite() instanceof AlphaComposite;
        if (isAlphaSupported) {
          bi.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
        }
        bi.graphics.fillPolygon(xpi, ypi, pointCount);
        if (isAlphaSupported) {
          // The outline is drawn with a fixed alpha of 0.5 rather than getOpacity.
          bi.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        }
        bi.graphics.setColor(getSolidOutlineColor());
        // When edges are hidden, the edge-by-edge helper that skips them replaces the plain
        // drawPolygon call.
        if (invisibleEdges == null) {
          bi.graphics.drawPolygon(xpi, ypi, pointCount);
        }
        else {
          drawPolygon(bi);
        }
        bi.graphics.setColor(save);
        bi.graphics.setPaintMode();
      }
      else { // not a closed shape
        paintOutlineOrOpenShape(bi);
      }
    }
  }

  /**
   * Paints an unclosed shape or the outline of the closed shape.
   */
  public void paintOutlineOrOpenShape(BufferedImageHolder bi) {
    // The snap square is drawn only when initStep exceeds 2, and the last cursor position decides
    // whether it is filled.
    paintOutlineOrOpenShape(bi, this.objCol, xpi, ypi, pointCount, invisibleEdges, closed, isUseOutlineFont(), initStep > 2, lastx, lasty, getSnapHandleSize());
  }

  /**
   * Draws a closed outline of all given points with the black border on, no hidden edges and no
   * snap square.
   */
  protected static void paintClosedShaped(BufferedImageHolder bi, Color color, int[] xpi, int[] ypi, int snapHandleSize) {
    paintOutlineOrOpenShape(bi, color, xpi, ypi, xpi.length, null, true, true, false, 0, 0, snapHandleSize);
  }

  /**
   * Draws a black border one pixel to each side of every visible edge, then the path itself on
   * top. The integer division gives 0 exactly when |dy| < |dx|, so flatter edges get vertical
   * offsets and steeper or vertical ones get horizontal offsets, e.g. dx 5 and dy 3 offset up and
   * down. The xpi check avoids dividing by zero.
   */
  private static void paintOutlineOrOpenShape(BufferedImageHolder bi, Color objCol, int[] xpi, int[] ypi, int pointCount, BitSet invisibleEdges,
      boolean closed, boolean isOutlineEnabled, boolean isSnapAreaEnabled, int lastx, int lasty, int snapHandleSize) {

    // first paint the outline or open shape in black
    Color save = bi.graphics.getColor();
    if (isOutlineEnabled) {
      bi.graphics.setColor(Color.black);
      for (int i = 1; i < pointCount; i++) {
        if (invisibleEdges == null || !invisibleEdges.get(i - 1)) {
          if (xpi[i] != xpi[i - 1] && Math.abs(ypi[i] - ypi[i - 1]) / Math.abs(xpi[i] - xpi[i - 1]) < 1) {
            bi.graphics.drawLine(xpi[i - 1], ypi[i - 1] - 1, xpi[i], ypi[i] - 1);
            bi.graphics.drawLine(xpi[i - 1], ypi[i - 1] + 1, xpi[i], ypi[i] + 1);
          }
          else {
            bi.graphics.drawLine(xpi[i - 1] - 1, ypi[i - 1], xpi[i] - 1, ypi[i]);
            bi.graphics.drawLine(xpi[i - 1] + 1, ypi[i - 1], xpi[i] + 1, ypi[i]);
          }
        }
      }
      // The snap square is centred on the first vertex with side snapHandleSize and is filled when
      // the last cursor position lies inside it, the area where a click closes the shape.
      if (isSnapAreaEnabled) {
        bi.graphics.setColor(save);
        Rectangle r = new Rectangle(xpi[0] - (snapHandleSize >> 1), ypi[0] - (snapHandleSize >> 1), snapHandleSize, snapHandleSize);
        bi.graphics.drawRect(r.x, r.y, r.width, r.height);
        if (r.contains(lastx, lasty)) {
          bi.graphics.fillRect(r.x + 2, r.y + 2, r.width - 3, r.height - 3);
        }
        bi.graphics.setColor(Color.black);
        bi.graphics.drawRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        bi.graphics.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
        bi.graphics.setColor(save);
      }
      // The closing edge follows the same offset rule and is controlled by bit pointCount-1 of
      // invisibleEdges.
      if (closed && (invisibleEdges == null || !invisibleEdges.get(pointCount - 1))) {
        if (xpi[0] != xpi[pointCount - 1] && Math.abs(ypi[0] - ypi[pointCount - 1]) / Math.abs(xpi[0] - xpi[pointCount - 1]) < 1) {
          bi.graphics.drawLine(xpi[0], ypi[0] - 1, xpi[pointCount - 1], ypi[pointCount - 1] - 1);
          bi.graphics.drawLine(xpi[0], ypi[0] + 1, xpi[pointCount - 1], ypi[pointCount - 1] + 1);
        }
        else {
          bi.graphics.drawLine(xpi[0] - 1, ypi[0], xpi[pointCount - 1] - 1, ypi[pointCount - 1]);
          bi.graphics.drawLine(xpi[0] + 1, ypi[0], xpi[pointCount - 1] + 1, ypi[pointCount - 1]);
        }
      }

      // The path is drawn in objCol only when the border was drawn; otherwise it uses the caller's
      // current colour.
      bi.graphics.setColor(objCol);
    }

    drawPolygon(bi, xpi, ypi, pointCount, invisibleEdges, closed);
    bi.graphics.setColor(save);
  }

  /**
   * Draws a polygon.
   * 
   * @param bi BufferedImageHolder
   */
  private void drawPolygon(BufferedImageHolder bi) {
    drawPolygon(bi, xpi, ypi, pointCount, invisibleEdges, closed);
  }

  /**
   * Edge i joins vertex i to vertex i+1 and is skipped when bit i is set; the closing edge uses
   * bit pointCount-1.
   */
  private static void drawPolygon(BufferedImageHolder bi, int[] xpi, int[] ypi, int pointCount, BitSet invisibleEdges, boolean closed) {
    for (int i = 0; i < pointCount - 1; i++) {
      if (invisibleEdges == null || !invisibleEdges.get(i)) {
        bi.graphics.drawLine(xpi[i], ypi[i], xpi[i + 1], ypi[i + 1]);
      }
    }
    if (closed && (invisibleEdges == null || !invisibleEdges.get(pointCount - 1))) {
      bi.graphics.drawLine(xpi[0], ypi[0], xpi[pointCount - 1], ypi[pointCount - 1]);
    }
  }

  @Override
  protected void handleInteraction(int hind, double[] coords) {
    // During placement the translation handle index is mapped to the last vertex, so a drag moves
    // the point being placed.
    if (!isCompleted()) {
      if (hind == pointCount) { // hide translation handle
        --hind;
      }
    }
    // A vertex handle moves only its own point. The translation handle, or a lone handle, shifts
    // every point by the offset from the current centroid to the pointer in image coordinates.
    if (hind != pointCount && handles.length != 1) {
      xp[hind] = coords[0];
      yp[hind] = coords[1];
      toScreen();
    }
    else {
      double[] p = toImage(cx, cy);
      double[] d = new double[] { coords[0] - p[0], coords[1] - p[1] };
      for (int i = 0; i < pointCount; ++i) {
        xp[i] += d[0];
        yp[i] += d[1];
      }
      toScreen();
    }
    setSaved(false);
  }

  @Override
  protected int setPoint(int step, double[] coords) {
    // Storage starts at 100 points and grows by 100 whenever it is full, keeping the screen arrays
    // the same size as the image arrays.
    if (xp == null) {
      xp = new double[100];
      yp = new double[100];
      xpi = new int[100];
      ypi = new int[100];
    }
    if (pointCount == xp.length) {
      double[] tx = new double[pointCount + 100];
      double[] ty = new double[pointCount + 100];
      int[] txi = new int[pointCount + 100];
      int[] tyi = new int[pointCount + 100];
      for (int i = 0; i < pointCount; ++i) {
        tx[i] = xp[i];
        ty[i] = yp[i];
        txi[i] = xpi[i];
        tyi[i] = ypi[i];
      }
      xp = tx;
      yp = ty;
      xpi = txi;
      ypi = tyi;
    }

    double p[] = toScreen(coords);
    double x = p[0];
    double y = p[1];
    // Closing needs at least three stored points and a click within half the snap size of the
    // first vertex on screen, in both x and y.
    int halfSnapHandleSize = getSnapHandleSize() / 2;
    if (pointCount > 2) {
      closed = Math.abs(xpi[0] - x) < halfSnapHandleSize && Math.abs(ypi[0] - y) < halfSnapHandleSize;
    }
    // Placement ends when the click closes the shape or lands on the last placed vertex; the
    // trailing point that follows the pointer is then dropped.
    if (pointCount > 2 && (closed || (Math.abs(xpi[pointCount - 2] - x) < halfSnapHandleSize && Math.abs(ypi[pointCount - 2] - y) < halfSnapHandleSize))) {
      pointCount--;
      if (Math.abs(xpi[pointCount - 1] - x) < halfSnapHandleSize && Math.abs(ypi[pointCount - 1] - y) < halfSnapHandleSize && (isSolid() || isShutter())) {
        // solid shapes and shutters are closed when the last point is clicked twice
        closed = true;
      }
      makeHandles();
      TextOverlay to = createAnnotation();
      if (closed && to != null) {
        to.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
      }
      // A return of -1 ends placement; otherwise the next step number is returned.
      return -1;
    }
    // The pending last point is fixed at the click, and a new trailing point is appended at the
    // same place, which later pointer moves drag.
    if (pointCount > 0) {
      xp[pointCount - 1] = coords[0];
      yp[pointCount - 1] = coords[1];
    }
    xp[pointCount] = coords[0];
    yp[pointCount] = coords[1];
    // The translation handle stays last: it moves up one slot, and a new vertex handle takes its
    // old place.
    handles = Arrays.copyOf(handles, handles.length + 1);
    handles[handles.length - 1] = handles[handles.length - 2];
    handles[handles.length - 2] = new PresentationHandle(0, 0);
    pointCount++;
    toScreen();
    activeHandleIndex = pointCount - 1;
    return step + 1;
  }

  @Override
  protected boolean splitDragged() {
    return false;
  }

  @Override
  protected TextOverlay createAnnotation() {
    return makeAnnotation(80, "ROI");
  }

  @Override
  public boolean supportsHistogram() {
    return closed;
  }

  /**
   * Even-odd ray test in image coordinates that counts edges crossing the horizontal line through
   * y at or left of x. An edge counts when one end is strictly below y and the other is at or
   * above it, so a shared vertex is counted once. For the square (0,0),(4,0),(4,4),(0,4) and the
   * point (2,2), only the edge at x=0 counts, so the count is 1 and the point is inside.
   */
  @Override
  public boolean isInside(int x, int y) {
    int cnt = 0;
    for (int i = 0; i < pointCount; ++i) {
      int next = (i + 1) % pointCount;
      if ((yp[i] < y && yp[next] >= y) || (yp[next] < y && yp[i] >= y)) {
        if (xp[i] == xp[next]) {
          if (xp[i] <= x) {
            ++cnt;
          }
        }
        else {
          if (xp[i] <= x && xp[next] <= x) {
            ++cnt;
          }
          else {
            double k = (xp[next] - xp[i]) / (yp[next] - yp[i]);
            if (xp[i] + k * (y - yp[i]) <= x) {
              ++cnt;
            }
          }
        }
      }
    }
    return (cnt & 1) == 1;
  }

  /**
   * Stores the polygon as a graphic object. The image coordinates xp and yp are used directly, so there is no need to
   * use getXCoordinates, getYCoordinates here.
   */
  @Override
  public List<GraphicObject> storeROI() {
    List<GraphicObject> retList = new ArrayList<GraphicObject>(1);

    // Closed shapes repeat the first vertex, e.g. 3 closed vertices give 4 points and 8
    // interleaved x,y floats.
    int pts = pointCount;
    if (closed) {
      ++pts;
    }
    float[] values = new float[pts * 2];
    for (int i = 0; i < pointCount; ++i) {
      values[i * 2] = (float) xp[i];
      values[i * 2 + 1] = (float) yp[i];
    }
    if (closed) {
      values[pointCount * 2] = (float) xp[0];
      values[pointCount * 2 + 1] = (float) yp[0];
    }

    GraphicObject go = createGraphicObject();
    go.setGraphicType(GraphicType.PolyLine);
    go.setNumberOfGraphicPoints(pts);
    go.setGraphicData(values);

    retList.add(go);
    return retList;
  }

  @Override
  public PresentationObject cloneAll() {
    PresentationObject po = null;
    try {
      // The clone gets its own ImageRegion bound to it instead of the original's, and takes its
      // coordinate arrays from ReferencedObjectsCloning.
      po = (PresentationObject) this.clone();
      super.cloneReferences(po);
      PolygonOverlay poo = (PolygonOverlay) po;
      poo.ir = new ImageRegion(poo);
      poo.setClonedParameters(ReferencedObjectsCloning.clone(xp), ReferencedObjectsCloning.clone(yp), ReferencedObjectsCloning.clone(xpi),
          ReferencedObjectsCloning.clone(ypi));
    } catch (Exception e) {
      // On failure the error is logged, and the result may be null.
      log.error("clone error", e);
    }
    return po;
  }

  public void setClonedParameters(double[] xp, double[] yp, int[] xpi, int[] ypi) {
    this.xp = xp;
    this.yp = yp;
    this.xpi = xpi;
    this.ypi = ypi;
  }

  @Override
  public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
    // Assumes baseOverlay is a PolygonOverlay and loops over the base's full array length, so this
    // overlay's arrays must be at least that long; toScreen is not called here.
    PolygonOverlay other = (PolygonOverlay) baseOverlay;
    double[] pt = new double[2];
    for (int index = 0; index < other.xp.length; index++) {
      pt[0] = other.xp[index];
      pt[1] = other.yp[index];
      pt = modifier.convert(pt);
      this.xp[index] = pt[0];
      this.yp[index] = pt[1];
    }
  }

  @Override
  public double getMeasurementResult() {
    // Returns the values from the last toScreen call that measured.
    if (closed) {
      return area;
    }
    else {
      return length;
    }
  }

  @Override
  public void createBoundingShape() {
    if (pointCount == 0) {
      return;
    }
    toScreen();
    // Open shapes are joined back to the first vertex, and non-solid shapes then retrace their
    // vertices in reverse, so the outline folds onto its edges instead of enclosing the interior.
    Polygon p = new Polygon(xpi, ypi, pointCount);
    if (!closed) {
      p.addPoint(xpi[0], ypi[0]);
    }
    if (!isSolid()) {
      if (closed) {
        p.addPoint(xpi[0], ypi[0]);
      }
      for (int i = pointCount - 1; i > -1; --i) {
        p.addPoint(xpi[i], ypi[i]);
      }
    }
    outBounds = Collections.singletonList(p);
  }

  @Override
  public boolean isInterceptionAt(int index) {
    return false;
  }
}
