/*
 * Models a normal-distance measurement: a base line from p to q and a data point s, whose result
 * is the perpendicular distance from s to the line through p and q. The points are kept in image
 * coordinates. toScreenImpl derives their integer screen copies, the foot of the perpendicular,
 * the bounds and the cross-marker offsets, and paintShape and createBoundingShape read those
 * values, so they depend on it having run. setPoint places the points through handleDragged, using
 * the same indices that handleInteraction switches on. storeROI writes the line and the point as
 * two separate graphic objects.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.overlay.placement.IPositioningPoint;
import com.dordarex.jvision.overlay.placement.LabelPlacementManager;
import com.dordarex.jvision.overlay.placement.PositioningPoint;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents normal distance measurement.
 *
 */
public class NormalDistanceOverlay extends AbstractLengthOverlay
        implements IGraphicObjectContainer {

    /**
     * Image-space endpoints of the base line, each an {x, y} pair.
     */
    private double[] p, q;
    /**
     * Image-space data point whose distance to the line is measured.
     */
    private double[] s;
    /**
     * Screen offsets from s to the ends of the two short strokes that cross at s as its marker;
     * they are only recomputed when the screen line has nonzero length.
     */
    private int d1x, d1y, d2x, d2y;
    /**
     * Screen copies of p and q, truncated to int.
     */
    private int pxi, pyi, qxi, qyi;
    private int sxi, syi;
    /**
     * Screen foot of the perpendicular from s onto the line, rounded to the nearest pixel; it
     * keeps its old value when the projection is null.
     */
    private int rxi, ryi;
    /**
     * Where the foot falls relative to the segment; this decides whether an extension line from p
     * or q is painted and picked.
     */
    private PointToLineProjection.Location projectionLocation = PointToLineProjection.Location.WITHIN_LINE;

    /**
     * False until the data point is placed, so that paintShape draws only the base line while the
     * overlay is still being created.
     */
    private boolean isDataPointValid;

    /**
     * Creates NormalDistanceOverlay.
     */
    public NormalDistanceOverlay() {
        super("NormalDistance", ImageRegionSpacingMode.ENABLED_EQUAL_PIXEL_SPACING);
        createDataPointArrays();
        q[0] = q[1] = p[0] = p[1] = s[0] = s[1] = 0.0;
    }

    /**
     * Creates NormalDistanceOverlay.
     *
     * @param px
     *           x-coordinate of first point
     * @param py
     *           y-coordinate of first point
     * @param qx
     *           x-coordinate of second point
     * @param qy
     *           y-coordinate of second point
     * @param sx
     *           x-coordinate of third point
     * @param sy
     *           y-coordinate of third point
     * @param units
     *           annotation units, may be <code>null</code> if units are not
     *           known
     */
    public NormalDistanceOverlay(double px, double py, double qx, double qy,
            double sx, double sy, AnnotationUnits units) {
        this();

        p[0] = px;
        p[1] = py;
        q[0] = qx;
        q[1] = qy;
        s[0] = sx;
        s[1] = sy;

        // All three points are known here, so the marker and projection lines are painted from the
        // start.
        isDataPointValid = true;

        setSpacing(units);
        makeHandles();
        // Editing is disabled when running as the CD viewer product.
        setEditable(!Product.isCDViewer());
    }

    private void createDataPointArrays() {
        q = new double[2];
        p = new double[2];
        s = new double[2];
    }

    /**
     * Returns array with x-coordinates of the three points describing the
     * overlay.
     *
     * @return array of x-coordinates of the points of
     *         {@link NormalDistanceOverlay}
     */
    @Override
    public double[] getXCoordinates() {
        // A new array is built on each call, in the order p, q, s, so changing it does not move
        // the overlay.
        return new double[] { p[0], q[0], s[0] };
    }

    /**
     * Returns array with y-coordinates of the three points describing the
     * overlay.
     *
     * @return array of y-coordinates of the points of
     *         {@link NormalDistanceOverlay}
     */
    @Override
    public double[] getYCoordinates() {
        return new double[] { p[1], q[1], s[1] };
    }

    /**
     * Returns number of stored x/y coordinates in the arrays returned by
     * {@link #getXCoordinates()} and {@link #getYCoordinates()}.
     *
     * @return number of used points within the arrays returned by
     *         {@link #getXCoordinates()} and {@link #getYCoordinates()}
     */
    @Override
    public int getPointCount() {
        return 3;
    }

    /**
     * Initializes placement.
     *
     * @param vx
     *           x-coordinate of click
     * @param vy
     *           y-coordinate of click
     * @param units
     *           annotation units, may be <code>null</code> if units are not
     *           known
     * @param isSolid
     *           whether the overlay is drawn solid
     * @param inverted
     *           whether the overlay is inverted
     */
    @Override
    public void initPlacement(int vx, int vy, AnnotationUnits units,
            boolean isSolid, boolean inverted) {
        super.initPlacement(vx, vy, units, isSolid, inverted);

        // Replaces the point arrays with zeroed ones, discarding the points of any earlier
        // placement.
        createDataPointArrays();

        makeHandles();
    }

    /**
     * Returns <code>true</code> since it is a region of interest.
     *
     * @return <code>true</code> since it is a region of interest
     */
    @Override
    public boolean isROI() {
        return true;
    }

    protected void makeHandles() {
        // Indices 0, 1 and 2 are p, q and s, matching handleInteraction and toScreenImpl; index 3
        // is the translation handle at the midpoint of p and q.
        handles = new PresentationHandle[4];
        // add handles to screen points
        handles[0] = new PresentationHandle(pxi, pyi);
        handles[1] = new PresentationHandle(qxi, qyi);
        handles[2] = new PresentationHandle(sxi, syi);
        handles[3] = new TranslationHandle((pxi + qxi) / 2, (pyi + qyi) / 2);
        translationHandleIndex = 3;
    }

    /**
     * Computes the height of triangle p, q, s over side pq from its three side lengths. The root
     * term equals four times the triangle area, so dividing it by 2·pq gives 2·area/pq. With side
     * lengths pq=4, qs=5 and sp=3, the root is sqrt(1538−962)=24 and the result is 24/8=3, the
     * distance of s from the line. Returns NaN for images whose pixels are not square.
     */
    @Override
    double calculateMeasurementResult() {
        IImageInformation ii = getImageInformation();
        if (ImageDef.hasPixelAspectRatioOtherThan1to1(ii)) {
            return Double.NaN;
        }

        double pq = calculateLength(p, pxi, pyi, q, qxi, qyi);
        double qs = calculateLength(q, qxi, qyi, s, sxi, syi);
        double sp = calculateLength(s, sxi, syi, p, pxi, pyi);
        double pq2 = pq*pq;
        double qs2 = qs*qs;
        double sp2 = sp*sp;
        return Math.sqrt(2.0*(pq2*qs2 + qs2*sp2 + sp2*pq2) - (pq2*pq2 +
                qs2*qs2 + sp2*sp2))/(2.0*pq);
    }

    // convert image space points into screen space points
    @Override
    void toScreenImpl() {
        // Screen coordinates are truncated toward zero, not rounded.
        double[] or = toScreen(p);
        pxi = (int)or[0];
        pyi = (int)or[1];
        or = toScreen(q);
        qxi = (int)or[0];
        qyi = (int)or[1];
        or = toScreen(s);
        sxi = (int)or[0];
        syi = (int)or[1];

        handles[0].setPosition(pxi, pyi);
        handles[1].setPosition(qxi, qyi);
        handles[2].setPosition(sxi, syi);

        // Projects screen s onto the screen line pq to find the foot r and whether it lies before
        // p, after q or between them. When the projection is null, r keeps its previous value and
        // is treated as within the line.
        PointToLineProjection projection = PointToLineProjection.project(pxi, pyi, qxi, qyi, sxi, syi);
        if (projection != null) {
            rxi = (int)(projection.getX() + 0.5);
            ryi = (int)(projection.getY() + 0.5);
            projectionLocation = projection.getLocation();
        } else {
            projectionLocation = PointToLineProjection.Location.WITHIN_LINE;
        }

        // center handle
        double[] h = new double[2];
        // The midpoint is taken in image space and only then converted to screen space.
        h[0] = (p[0] + q[0]) / 2;
        h[1] = (p[1] + q[1]) / 2;
        h = toScreen(h);
        handles[translationHandleIndex].setPosition((int)h[0],(int)h[1]);

        // The bounds cover p, q and s, widened by the handle size on each side; with minX 10 and
        // maxX 50 they give x = 10 − HANDLE_SIZE and width = 40 + 2·HANDLE_SIZE.
        int minX = Math.min(Math.min(pxi, qxi), sxi);
        int maxX = Math.max(Math.max(pxi, qxi), sxi);
        int minY = Math.min(Math.min(pyi, qyi), syi);
        int maxY = Math.max(Math.max(pyi, qyi), syi);

        // bounds enclosing all points, enlarged by the handle size
        bounds.x = minX - PresentationHandle.HANDLE_SIZE;
        bounds.y = minY - PresentationHandle.HANDLE_SIZE;
        bounds.width = maxX - minX + 2 * PresentationHandle.HANDLE_SIZE;
        bounds.height = maxY - minY + 2 * PresentationHandle.HANDLE_SIZE;

        // b is the image-space vector from p to q divided by the screen length of the line, and n
        // is b turned by 90 degrees. The image points s + 5n − 5b and s + 5n + 5b are converted to
        // screen space, and their offsets from s are kept in d1 and d2. paintShape draws each
        // offset through s in both directions, which forms a cross. A zero screen length skips
        // this step, and the offsets keep their earlier values.
        double[] b = new double[2];
        b[0] = q[0] - p[0];
        b[1] = q[1] - p[1];
        double lb = Math.sqrt((pxi - qxi) * (pxi - qxi) + (pyi - qyi) * (pyi - qyi));
        if (lb > 0) {
            b[0] = b[0] / lb;
            b[1] = b[1] / lb;

            double[] n = new double[2];
            n[0] = -b[1];
            n[1] = b[0];

            double[] v = new double[2];
            v[0] = s[0] + n[0] * 5 - b[0] * 5;
            v[1] = s[1] + n[1] * 5 - b[1] * 5;
            v = toScreen(v);
            d1x = (int)v[0] - sxi;
            d1y = (int)v[1] - syi;
            v[0] = s[0] + n[0] * 5 + b[0] * 5;
            v[1] = s[1] + n[1] * 5 + b[1] * 5;
            v = toScreen(v);
            d2x = (int)v[0] - sxi;
            d2y = (int)v[1] - syi;
        }
    }

    @Override
    public void paintShape(BufferedImageHolder bi) {

        // The outline mode draws black copies of each line one pixel to either side before the
        // coloured line is drawn.
        if (isUseOutlineFont()) {
            bi.graphics.setColor(Color.black);

            // Integer division gives 0 only when |dy| < |dx|. A mostly horizontal line therefore
            // gets its outline above and below it, and a steep one gets it left and right. The pxi
            // != qxi test avoids dividing by zero.
            if (pxi != qxi && Math.abs(pyi - qyi) / Math.abs(pxi - qxi) < 1) {

                bi.graphics.drawLine(pxi, pyi - 1, qxi, qyi - 1);
                bi.graphics.drawLine(pxi, pyi + 1, qxi, qyi + 1);
            } else {
                bi.graphics.drawLine(pxi - 1, pyi, qxi - 1, qyi);
                bi.graphics.drawLine(pxi + 1, pyi, qxi + 1, qyi);
            }

            if (isDataPointValid) {
                // The same slope test on d1 picks which marker stroke gets a vertical outline and
                // which gets a horizontal one.
                if (d1x != 0 && Math.abs(d1y) / Math.abs(d1x) < 1) {

                    bi.graphics.drawLine(sxi - d1x, syi - d1y - 1,
                            sxi + d1x, syi + d1y - 1);
                    bi.graphics.drawLine(sxi - d2x - 1, syi - d2y,
                            sxi + d2x - 1, syi + d2y);
                    bi.graphics.drawLine(sxi - d1x, syi - d1y + 1,
                            sxi + d1x, syi + d1y + 1);
                    bi.graphics.drawLine(sxi - d2x + 1, syi - d2y,
                            sxi + d2x + 1, syi + d2y);
                } else {
                    bi.graphics.drawLine(sxi - d2x, syi - d2y - 1,
                            sxi + d2x, syi + d2y - 1);
                    bi.graphics.drawLine(sxi - d1x - 1, syi - d1y,
                            sxi + d1x - 1, syi + d1y);
                    bi.graphics.drawLine(sxi - d2x, syi - d2y + 1,
                            sxi + d2x, syi + d2y + 1);
                    bi.graphics.drawLine(sxi - d1x + 1, syi - d1y,
                            sxi + d1x + 1, syi + d1y);
                }
            }
            bi.graphics.setColor(objCol);
        }

        bi.graphics.drawLine(pxi, pyi, qxi, qyi);
        if (isDataPointValid) {
            bi.graphics.drawLine(sxi - d1x, syi - d1y, sxi + d1x, syi + d1y);
            bi.graphics.drawLine(sxi - d2x, syi - d2y, sxi + d2x, syi + d2y);

            // The colour and stroke are saved first. In outline mode the projection lines are
            // painted in black with the outline stroke, and then painted again over that in the
            // saved colour with the auxiliary stroke. The original stroke is restored at the end.
            Color oldColor = bi.graphics.getColor();
            Stroke oldStroke = bi.graphics.getStroke();

            if (isUseOutlineFont()) {
                bi.graphics.setColor(Color.black);
                bi.graphics.setStroke(AUXILIARY_LINE_OUTLINE_STROKE);
                paintProjectionLines(bi);
            }

            bi.graphics.setColor(oldColor);
            bi.graphics.setStroke(AUXILIARY_LINE_STROKE);
            paintProjectionLines(bi);

            bi.graphics.setStroke(oldStroke);
        }
    }

    /**
     * Draws the perpendicular from the foot r to s. When r falls outside the segment, it also
     * draws the extension from the nearer endpoint to r.
     */
    private void paintProjectionLines(BufferedImageHolder bi) {
        bi.graphics.drawLine(rxi, ryi, sxi, syi);

        switch (projectionLocation) {
            case BEFORE_LINE_START:
                bi.graphics.drawLine(rxi, ryi, pxi, pyi);
                break;
            case AFTER_LINE_END:
                bi.graphics.drawLine(rxi, ryi, qxi, qyi);
                break;
            default:
                //nothing to do
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void handleInteraction(int hind, double[] p_) {
        switch (hind) {
            case 0:
                // Stores a copy of the incoming point, so later changes to the caller's array do
                // not move p.
                p = p_.clone();
                toScreen();
                break;

            case 1:
                // q may be snapped onto an axis through p when snapping is requested, so p must
                // already be set.
                q = OverlayTransformationUtils.snapToAxisIfRequested(this, p, p_);
                toScreen();
                break;

            case 2:
                s = p_.clone();
                isDataPointValid = true;
                // Repositions the text label. The candidate anchors are the screen positions of s,
                // q and p. The best fit from LabelPlacementManager, sized to the label's box, is
                // converted back to image space and becomes the new anchor.
                TextOverlay textAnnotation = getAnnotation();
                if (textAnnotation != null) {
                    List<IPositioningPoint> points = new ArrayList<IPositioningPoint>(2);
                    points.add(new PositioningPoint(toScreen(s), 0));
                    points.add(new PositioningPoint(toScreen(q), 1));
                    points.add(new PositioningPoint(toScreen(p), 1));

                    Rectangle bb = textAnnotation.getBoundingBox();
                    LabelPlacementManager labelPlacement = new LabelPlacementManager(
                            getView(), points, getTextSpacing(),
                            (int) bb.getWidth(), (int) bb.getHeight(),
                            textAnnotation, this);
                    double[] bestPosition = toImage(labelPlacement.getBestFit());
                    textAnnotation.setAnchor(bestPosition[0], bestPosition[1]);
                }
                toScreen();
                break;

            case 3:
                // check object has been completed
                if (!isCompleted()) {
                    handleDragged(2, p_);
                    return;
                }
                // center handle moves the distance but does not change the angle
                double dx = p_[0] - (q[0] + p[0]) / 2;
                double dy = p_[1] - (q[1] + p[1]) / 2;
                p[0] += dx;
                p[1] += dy;
                q[0] += dx;
                q[1] += dy;
                s[0] += dx;
                s[1] += dy;
                toScreenOnTranslation();
                break;
            default:
                //nothing to do
                break;
        }
        // Any change marks the overlay as unsaved.
        setSaved(false);
    }

    /**
     * Interactively set coordinates of the given point (starting with 0).
     *
     * @param stepInd
     *           index of the point which should be set
     * @param p_
     *           point in image coordinates
     * @return point which is created on the position stepInd + 1 or -1 if
     *         overlay creation is finished
     */
    @Override
    protected int setPoint(final int stepInd, final double[] p_) {
        // Steps 1 to 3 return the next step index; any other step returns −1, which ends creation.
        // Step 1 puts both p and q at the click, so the following drag stretches q away from p.
        // Step 2 keeps q active. Step 3 creates the label if it is missing and places s, which
        // also positions that label.
        int rv = stepInd;
        switch (stepInd) {
            case 1:
                handleDragged(0, p_);
                handleDragged(1, p_);
                activeHandleIndex = 1;
                rv++;
                break;
            case 2:
                activeHandleIndex = 1; // q is the last, so setting it to not
                // renumber the handles
                rv++;
                break;
            case 3:
                if (!hasAnnotation()) {
                    createAnnotation();
                }
                handleDragged(2, p_);
                activeHandleIndex = 2;
                rv++;
                break;
            default:
                rv = -1; // stop
                break;
        }
        return rv;
    }

    /** {@inheritDoc} */
    @Override
    protected TextOverlay createAnnotation() {
        return makeAnnotation(30, " ");
    }

    @Override
    public List<GraphicObject> storeROI() {
        // Stores the line as a two-point polyline and s as a separate point, both tagged
        // NormalDistance; the coordinates are narrowed to float.
        List<GraphicObject> retList = new ArrayList<GraphicObject>(2);
        GraphicObject go = createGraphicObject();
        go.setDordarexSubType(DordarexSubType.NormalDistance);
        go.setGraphicType(GraphicType.PolyLine);
        float[] data = {
                (float) p[0], (float) p[1],
                (float) q[0], (float) q[1]
        };
        go.setGraphicData(data);
        go.setNumberOfGraphicPoints(2);

        retList.add(go);

        go = createGraphicObject();
        go.setDordarexSubType(DordarexSubType.NormalDistance);
        go.setGraphicType(GraphicType.Point);
        float[] data_ = {
                (float) s[0], (float) s[1]
        };
        go.setGraphicData(data_);
        go.setNumberOfGraphicPoints(1);

        retList.add(go);

        return retList;
    }

    /** {@inheritDoc} */
    @Override
    public PresentationObject cloneAll() {
        PresentationObject po = null;
        // The clone's point arrays are set to the results of ReferencedObjectsCloning.clone on
        // this overlay's arrays. Any exception is only logged. The result is then null if clone()
        // itself failed, or the clone as far as it was set up.
        try {
            po = (PresentationObject) clone();
            super.cloneReferences(po);

            NormalDistanceOverlay lo = (NormalDistanceOverlay) po;
            lo.setClonedParameters(
                    ReferencedObjectsCloning.clone(p),
                    ReferencedObjectsCloning.clone(q),
                    ReferencedObjectsCloning.clone(s));

        } catch (Exception e) {
            log.error("clone error", e);
        }

        return po;
    }

    private void setClonedParameters(double[] p, double[] q, double[] s) {
        this.p = p;
        this.q = q;
        this.s = s;
    }


    /** {@inheritDoc} */
    @Override
    public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
        // baseOverlay must be a NormalDistanceOverlay, or the cast throws ClassCastException. Each
        // point is derived from the base overlay's point through the modifier, and no screen
        // values are refreshed here.
        NormalDistanceOverlay other = (NormalDistanceOverlay)baseOverlay;
        p = modifier.convert(other.p);
        q = modifier.convert(other.q);
        s = modifier.convert(other.s);
    }

    /**
     * Creates bounding shape for this overlay. The bounding shape defines the
     * active area for mouse picking.
     */
    @Override
    public void createBoundingShape() {
        // Screen coordinates and the foot r are refreshed first, because the bounding lines are
        // built from them. The pick area is the base line, the perpendicular from s to r, and the
        // extension line when r lies beyond p or q.
        toScreen();

        outBounds = new ArrayList<>(4);

        outBounds.add(createBoundingLine(pxi, pyi, qxi, qyi));
        outBounds.add(createBoundingLine(sxi, syi, rxi, ryi));

        switch (projectionLocation) {
            case BEFORE_LINE_START:
                outBounds.add(createBoundingLine(pxi, pyi, rxi, ryi));
                break;
            case AFTER_LINE_END:
                outBounds.add(createBoundingLine(qxi, qyi, rxi, ryi));
                break;
            default:
                //nothing to do:
                break;
        }
    }

    @Override
    public boolean isInterceptionAt(int x) {
        return false;
    }

}
