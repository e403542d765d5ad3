/*
 * Extends the two-line angle measurement into a Cobb angle by adding an intersection point and two
 * auxiliary lines that join it to the measured lines p–q and r–s. Unless the user has dragged the
 * extra handle, toScreenImpl recomputes the point each time from perpendiculars raised at nine
 * tenths along each line. If their crossing is unsuitable, it falls back to the midpoint between
 * those points. A point given to the constructor waits in iTmp and is applied once, on the first
 * toScreenImpl, and only if it differs from the computed one. The auxiliary lines feed painting,
 * hit bounds and storeROI, which prepends them as one polyline.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CobbAngleOverlay extends AngleOverlay {

    private AuxiliaryLine aux1, aux2;

    /**
     * Intersection point in image coordinates; ix and iy hold its rounded screen position.
     */
    private double[] i = new double[2];
    private int ix, iy;
    /**
     * Intersection point passed to the constructor, pending until the first toScreenImpl and null
     * afterwards.
     */
    private double[] iTmp;

    /** Index of the intersection point handle */
    private int intersectionPointHandleIndex;

    /** True, if the user set the position of the intersection point manually */
    private boolean hasUserDefinedIntersectionPoint;

    public CobbAngleOverlay() {
    }

    public CobbAngleOverlay(double px, double py, double qx, double qy, double rx, double ry, double sx, double sy,
        double ix, double iy, AnnotationUnits spacing) {

        super(px, py, qx, qy, rx, ry, sx, sy, spacing);
        setEditable(!Product.isCDViewer());
        this.i = new double[2];
        iTmp = new double[] {ix, iy};
    }

    @Override
    protected void makeHandles() {
        super.makeHandles();
        // The intersection handle is appended after the parent's handles, so its index is the old
        // array length.
        intersectionPointHandleIndex = handles.length;
        handles = Arrays.copyOf(handles, handles.length + 1);
        handles[intersectionPointHandleIndex] = new PresentationHandle(0, 0);
    }

    @Override
    protected void handleInteraction(int hind, double[] coords) {
        // Dragging the intersection handle pins the point, so toScreenImpl no longer recomputes
        // it; a copy of coords is kept, not the caller's array.
        if (hind == intersectionPointHandleIndex) {
            hasUserDefinedIntersectionPoint = true;
            setIntersectionPointFromImage(coords.clone());
        }
        else {
            super.handleInteraction(hind, coords);
        }
        setSaved(false);
    }

    @Override
    void onTranslation(double dx, double dy) {
        // Only a pinned point has to move with the shape; an automatic one is recomputed from the
        // moved lines.
        if (hasUserDefinedIntersectionPoint) {
            i[0] += dx;
            i[1] += dy;
        }
    }

    @Override
    void toScreenImpl() {
        super.toScreenImpl();

        // A pinned point keeps its image position; only its screen position and the feet of the
        // auxiliary lines are refreshed.
        if (hasUserDefinedIntersectionPoint) {
            // Keep the same relative positioning of the intersection point.
            setIntersectionPointFromImage(i);
            return;
        }

        // create auxiliary lines
        LineData l1 = new LineData(pxi, pyi, qxi, qyi);
        LineData l2 = new LineData(rxi, ryi, sxi, syi);

        // create 9/10 points of each line.
        double x1 = (l1.x1 + 9 * l1.x2) / 10d;
        // LineData orders the endpoints by x, so each point lies nine tenths of the way from the
        // left end toward the right one: a line from (0,0) to (100,0) gives (90,0).
        double y1 = (l1.y1 + 9 * l1.y2) / 10d;
        double x2 = (l2.x1 + 9 * l2.x2) / 10d;
        double y2 = (l2.y1 + 9 * l2.y2) / 10d;

        // create point where two auxiliary lines crosses
        Point2D p = intersectPerpendiculars(x1, y1, x2, y2);

        // if crossing point is within the image and between the lines, place auxiliary lines between crossing
        // point and the 9/10 points, else place the intersection point midway between the 9/10 points
        if (isInBounds(l1, l2, p.getX(), p.getY())) {
            // Here the feet are the nine-tenths points themselves, which lie on the lines, hence
            // WITHIN_LINE and no extension when painted.
            aux1 = new AuxiliaryLine(x1, y1);
            aux2 = new AuxiliaryLine(x2, y2);
            ix = roundToInt(p.getX());
            iy = roundToInt(p.getY());
            i = toImage(new double[] {ix, iy});
            updateIntersectionPointHandlePosition();
        }
        else {
            // If the crossing is off the image or not between the lines, the point goes midway
            // between the nine-tenths points and the feet are found by projection; this includes
            // parallel lines, whose crossing is not finite and fails every bounds comparison.
            setIntersectionPointFromScreen((x1 + x2) / 2d, (y1 + y2) / 2d);
        }

        // The constructor's point wins only if it differs from the computed one after rounding:
        // computed (120.4, 80.2) and stored (120.3, 79.6) both round to (120, 80), so the point
        // stays automatic.
        if (iTmp != null) {
            if (roundToInt(i[0]) != roundToInt(iTmp[0]) || roundToInt(i[1]) != roundToInt(iTmp[1])) {
                hasUserDefinedIntersectionPoint = true;
                setIntersectionPointFromImage(iTmp);
            }
            iTmp = null;
        }
    }

    private void setIntersectionPointFromImage(double[] coords) {
        double[] screen = toScreen(coords);
        setIntersectionPoint(coords, screen[0], screen[1]);
    }

    private void setIntersectionPointFromScreen(double x, double y) {
        setIntersectionPoint(toImage(new double[] {x, y}), x, y);
    }

    /**
     * The feet are projections of the rounded screen point onto each measured line; a null
     * projection leaves that auxiliary line null, so it is neither painted nor added to the
     * bounds.
     */
    private void setIntersectionPoint(double[] coords, double x, double y) {
        i = coords;
        ix = roundToInt(x);
        iy = roundToInt(y);
        aux1 = AuxiliaryLine.create(PointToLineProjection.project(pxi, pyi, qxi, qyi, ix, iy));
        aux2 = AuxiliaryLine.create(PointToLineProjection.project(rxi, ryi, sxi, syi, ix, iy));
        updateIntersectionPointHandlePosition();
    }

    private void updateIntersectionPointHandlePosition() {
        handles[intersectionPointHandleIndex].setPosition(ix, iy);
    }

    /**
     * Turning each line's direction (dx, dy) by 90 degrees to (-dy, dx) and adding it to the
     * line's nine-tenths point gives a second point on its perpendicular; the two perpendiculars
     * are then intersected in parametric form. For p–q from (0,0) to (100,0), with point (90,0),
     * and r–s from (200,0) to (200,100), with point (200,10), lambda = 1000 / 10000 = 0.1 and the
     * crossing is (90,10).
     */
    private Point2D intersectPerpendiculars(double x1, double y1, double x3, double y3) {

        // create additional clone point perpendicular to the line
        double x2 = x1 - (qyi - pyi);
        double y2 = y1 + (qxi - pxi);
        double x4 = x3 - (syi - ryi);
        double y4 = y3 + (sxi - rxi);

        // intersect
        double lambda = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3))
                / ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));
        double x = x1 + lambda * (x2 - x1);
        double y = y1 + lambda * (y2 - y1);
        return new Point2D.Double(x, y);
    }

    /**
     * A crossing off the image is rejected. If one line is mostly horizontal and the other mostly
     * vertical, any crossing on the image is accepted. If both share an orientation, the crossing
     * must lie within the span of all four endpoints along the other axis: y for horizontal lines,
     * x for vertical ones.
     */
    private boolean isInBounds(LineData l1, LineData l2, double x, double y) {
        if (!isInBounds(x, y)) {
            return false;
        }

        boolean isInBoundingBox;
        if (l1.isHorizontal != l2.isHorizontal) {
            // else both must be identical with respect to being horizontal
            isInBoundingBox = true;
        }
        else if (l1.isHorizontal) {
            // means also: isHorizontal2 is true
            int minY = Math.min(Math.min(l1.y1, l1.y2), Math.min(l2.y1, l2.y2));
            int maxY = Math.max(Math.max(l1.y1, l1.y2), Math.max(l2.y1, l2.y2));
            isInBoundingBox = minY <= y && y <= maxY;
        }
        else {
            // means also: isHorizontal is false && isHorizontal2 is false
            int minX = Math.min(Math.min(l1.x1, l1.x2), Math.min(l2.x1, l2.x2));
            int maxX = Math.max(Math.max(l1.x1, l1.x2), Math.max(l2.x1, l2.x2));
            isInBoundingBox = minX <= x && x <= maxX;
        }
        return isInBoundingBox;
    }

    private boolean isInBounds(double x, double y) {
        return 0 <= x && x <= width && 0 <= y && y <= height;
    }

    /**
     * Adds 0.5 and truncates toward zero, which rounds half up for non-negative values: 2.5 gives
     * 3 and 2.49 gives 2.
     */
    private static int roundToInt(double value) {
        return (int)(value+0.5);
    }

    @Override
    public void paintShape(BufferedImageHolder bi) {
        super.paintShape(bi);

        // With an outline font, the auxiliary lines are first painted in black with the outline
        // stroke and then again on top in the overlay color; the original stroke is restored
        // afterwards.
        if (isCompleted()) {
            Color oldColor = bi.graphics.getColor();
            Stroke oldStroke = bi.graphics.getStroke();

            if (isUseOutlineFont()) {
                bi.graphics.setColor(Color.black);
                bi.graphics.setStroke(AUXILIARY_LINE_OUTLINE_STROKE);
                paintAuxiliaryLines(bi);
            }

            bi.graphics.setColor(oldColor);
            bi.graphics.setStroke(AUXILIARY_LINE_STROKE);
            paintAuxiliaryLines(bi);

            bi.graphics.setStroke(oldStroke);
        }
    }

    private void paintAuxiliaryLines(BufferedImageHolder bi) {
        paintAuxiliaryLine(bi, aux1, pxi, pyi, qxi, qyi);
        paintAuxiliaryLine(bi, aux2, rxi, ryi, sxi, syi);
    }

    private void paintAuxiliaryLine(BufferedImageHolder bi, AuxiliaryLine line, int x1, int y1, int x2, int y2) {
        if (line == null) {
            return;
        }

        // A segment is always drawn from the intersection point to the foot; a foot beyond either
        // end of the measured line also gets a segment back to that end, so the auxiliary line
        // meets the drawn line.
        bi.graphics.drawLine(ix, iy, line.x, line.y);
        switch (line.location) {
            case BEFORE_LINE_START:
                bi.graphics.drawLine(line.x, line.y, x1, y1);
                break;
            case AFTER_LINE_END:
                bi.graphics.drawLine(line.x, line.y, x2, y2);
                break;
            default:
                // No further extensions (line already included above)
                break;
        }
    }

    @Override
    void paintAdditionalConnections(BufferedImageHolder bi) {
        // do nothing
    }

    @Override
    public void createBoundingShape() {
        // Adds the same segments that paintAuxiliaryLine draws, so hit testing covers what is
        // painted.
        super.createBoundingShape();
        createBoundingShape(pxi, pyi, qxi, qyi, aux1);
        createBoundingShape(rxi, ryi, sxi, syi, aux2);
    }

    private void createBoundingShape(int x1, int y1, int x2, int y2, AuxiliaryLine line) {
        if (line == null) {
            return;
        }

        outBounds.add(createBoundingLine(ix, iy, line.x, line.y));
        switch (line.location) {
            case BEFORE_LINE_START:
                outBounds.add(createBoundingLine(x1, y1, line.x, line.y));
                break;
            case AFTER_LINE_END:
                outBounds.add(createBoundingLine(x2, y2, line.x, line.y));
                break;
            default:
                // No further extensions (line already included above)
                break;
        }
    }

    @Override
    public List<GraphicObject> storeROI() {
        // The added polyline has five points in image coordinates: an end of line p–q, its foot,
        // the intersection point, the foot on r–s and an end of r–s.
        List<GraphicObject> result = super.storeROI();

        // Add an additional graphic encoding the cobb angle to the angle graphic
        List<double[]> points = collectAuxiliaryLinePoints();
        int pointCount = points.size();
        float[] data = new float[2 * pointCount];
        for (int index = 0; index < pointCount; index++) {
            double[] pt = points.get(index);
            data[2 * index] = (float)pt[0];
            data[2 * index + 1] = (float)pt[1];
        }

        GraphicObject go = createGraphicObject();
        go.setDordarexSubType(DordarexSubType.CobbAngle);
        go.setGraphicType(GraphicType.PolyLine);
        go.setGraphicData(data);
        go.setNumberOfGraphicPoints(pointCount);

        // Inserted at index 0, ahead of the parent's graphics.
        result.add(0, go);
        return result;
    }

    @Override
    public PresentationObject cloneAll() {
        CobbAngleOverlay clone = (CobbAngleOverlay)super.cloneAll();
        // AuxiliaryLine objects have only final fields, so sharing them with the clone lets
        // neither overlay change the other's lines.
        clone.i = ReferencedObjectsCloning.clone(i);
        return clone;
    }

    private List<double[]> collectAuxiliaryLinePoints() {
        List<double[]> points = new ArrayList<double[]>(5);
        double[] pt = new double[2];

        // Uses p when the foot lies before the start of p–q, matching the extension painted to p,
        // and q in every other case; the same rule picks r or s below.
        if (aux1.location == PointToLineProjection.Location.BEFORE_LINE_START) {
            pt[0] = pxi;
            pt[1] = pyi;
        }
        else {
            pt[0] = qxi;
            pt[1] = qyi;
        }
        points.add(toImage(pt));

        pt[0] = aux1.x;
        pt[1] = aux1.y;
        points.add(toImage(pt));

        points.add(i);

        pt[0] = aux2.x;
        pt[1] = aux2.y;
        points.add(toImage(pt));

        if (aux2.location == PointToLineProjection.Location.BEFORE_LINE_START) {
            pt[0] = rxi;
            pt[1] = ryi;
        }
        else {
            pt[0] = sxi;
            pt[1] = syi;
        }
        points.add(toImage(pt));

        return points;
    }

    /**
     * Data for a single line. Start and end points are arranged such that the start has always the lesser
     * x coordinate.
     */
    private static class LineData {

        /** Start point coordinates */
        final int x1, y1;

        /** End point coordinates */
        final int x2, y2;

        /** Flag indicating whether the line is a horizontal or vertical one */
        final boolean isHorizontal;

        LineData(int x1, int y1, int x2, int y2) {
            // A line counts as horizontal when |dx| > |dy|, so at exactly 45 degrees it counts as
            // vertical.
            this.isHorizontal = Math.abs(x2 - x1) > Math.abs(y2 - y1);

            // Equal x takes the swap branch, so a vertical line starts at its second given point.
            if (x1 < x2) {
                this.x1 = x1;
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
            }
            else {
                this.x1 = x2;
                this.y1 = y2;
                this.x2 = x1;
                this.y2 = y1;
            }
        }
    }

    /**
     * The auxiliary line position data. The <code>x</code> and <code>y</code> field indicate the end point of the
     * auxiliary line closer to the intersection point.
     */
    private static class AuxiliaryLine {

        final int x, y;
        final PointToLineProjection.Location location;

        AuxiliaryLine(double x, double y) {
            this(x, y, PointToLineProjection.Location.WITHIN_LINE);
        }

        private AuxiliaryLine(double x, double y, PointToLineProjection.Location location) {
            this.x = CobbAngleOverlay.roundToInt(x);
            this.y = CobbAngleOverlay.roundToInt(y);
            this.location = location;
        }

        /**
         * Returns null for a missing projection, which callers treat as having no auxiliary line.
         */
        static AuxiliaryLine create(PointToLineProjection data) {
            if (data == null) {
                return null;
            }
            return new AuxiliaryLine(data.getX(), data.getY(), data.getLocation());
        }
    }
}
