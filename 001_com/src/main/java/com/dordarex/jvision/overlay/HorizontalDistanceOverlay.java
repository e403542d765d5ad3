package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector2d;

/**
 * A horizontal distance measurement between two points in the given view
 * coordinate system. The distance is given in the horizontal direction.
 */
public class HorizontalDistanceOverlay extends AbstractLengthOverlay implements IGraphicObjectContainer {

    /**
     * The overlength, as a fraction of the total length, by which each
     * orientation line extends beyond the connecting line
     */
    private static final double LINE_OVERLENGTH = 0.1;

    /**
     * The first measurement point (in view coordinates)
     */
    protected double[] p = new double[2];

    /**
     * The second measurement point (in view coordinates)
     */
    protected double[] q = new double[2];

    /**
     * Start point of the first orientation line (for lines given in screen
     * coordinates)
     */
    private int psx1, psy1;

    /**
     * End point of the first orientation line (for lines given in screen
     * coordinates)
     */
    private int psx2, psy2;

    /**
     * Start point of the second orientation line (for lines given in screen
     * coordinates)
     */
    private int qsx1, qsy1;

    /**
     * End point of the second orientation line (for lines given in screen
     * coordinates)
     */
    private int qsx2, qsy2;

    /**
     * Start point of the line which is used to actually determine the distance
     * (for lines given in view coordinates)
     */
    private double[] cl1;

    /**
     * End point of the line which is used to actually determine the distance
     * (for lines given in view coordinates)
     */
    private double[] cl2;

    /**
     * Start point of the line which is used to actually determine the distance
     * (for lines given in screen coordinates)
     */
    private int clx1, cly1;

    /**
     * End point of the line which is used to actually determine the distance
     * (for lines given in screen coordinates)
     */
    private int clx2, cly2;

    /**
     * The vector determining which direction is 'horizontal'
     */
    private double[] horizontalOrientationVector;

    /**
     * Construct a new presentation object.
     */
    public HorizontalDistanceOverlay() {
        super("Horizontal Distance", ImageRegionSpacingMode.ENABLED_FULLY);
        this.p[1] = this.p[0] = 0.0;
        this.q[1] = this.q[0] = 0.0;
        this.cl1 = new double[2];
        this.cl2 = new double[2];
        setHorizontalOrientationVector(1, 0);
    }

    /**
     * Points p and q are in view coordinates; psx/psy is a second point in the same system whose
     * direction from p defines 'horizontal'. The vector is normalized, so its length does not
     * matter, but it must not be zero.
     */
    public HorizontalDistanceOverlay(double px, double py, double psx, double psy, double qx, double qy,
            AnnotationUnits spacing) {
        this();
        this.p[0] = px;
        this.p[1] = py;
        this.q[0] = qx;
        this.q[1] = qy;
        setSpacing(spacing);
        // Handles are created from the screen fields, which are still zero at this point; their
        // positions are corrected the next time toScreenImpl runs setHandles.
        makeHandles();
        setHorizontalOrientationVector(new Vector2d(psx - px, psy - py));
    }

    private void makeHandles() {
        handles = new PresentationHandle[3];
        handles[0] = new PresentationHandle(psx1, psy1);
        handles[1] = new PresentationHandle(qsx2, qsy2);
        // Integer division places the translation handle at the midpoint rounded toward zero, e.g.
        // (3 + 6) / 2 = 4.
        handles[2] = new TranslationHandle((psx1 + qsx2) / 2, (psy1 + qsy2) / 2);
        translationHandleIndex = 2;
    }

    private void setHandles() {
        handles[0].setPosition(psx1, psy1);
        handles[1].setPosition(qsx2, qsy2);
        handles[2].setPosition((psx1 + qsx2) / 2, (psy1 + qsy2) / 2);
    }

    /**
     * Set the orientation vector indicating which direction is to be considered
     * 'horizontal' (must be given in view coordinate system).
     * 
     * @param orientationVector
     *            The orientation vector to use
     */
    private void setHorizontalOrientationVector(Vector2d orientationVector) {
        orientationVector.normalize();
        setHorizontalOrientationVector(orientationVector.x, orientationVector.y);
    }

    /**
     * Set the individual components of the orientation vector indicating which
     * direction is to be considered 'horizontal' (must be given in view
     * coordinate system).
     * 
     * @param x
     *            The x-component of the orientation vector to use
     * @param y
     *            The y-component of the orientation vector to use
     */
    private void setHorizontalOrientationVector(double x, double y) {
        this.horizontalOrientationVector = new double[] { x, y };
    }

    @Override
    public double[] getXCoordinates() {
        return new double[] { p[0], q[0] };
    }

    @Override
    public double[] getYCoordinates() {
        return new double[] { p[1], q[1] };
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public boolean isInterceptionAt(int index) {
        return false;
    }

    @Override
    public boolean supportsProfile() {
        return false;
    }

    @Override
    public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
        HorizontalDistanceOverlay otherOverlay = (HorizontalDistanceOverlay) baseOverlay;
        // The orientation is mapped through the modifier before the points are converted. The
        // value 1000.0 is passed through to the helper unchanged.
        setHorizontalOrientationVector(OverlayTransformationUtils.updateOrientationVector(modifier,
                otherOverlay.horizontalOrientationVector[0], otherOverlay.horizontalOrientationVector[1],
                1000.0));
        p = modifier.convert(otherOverlay.p);
        q = modifier.convert(otherOverlay.q);
    }

    public void initPlacement( int x, int y, AnnotationUnits spacing,
    		   boolean isSolid, boolean inverted ) {

        super.initPlacement( x, y, spacing, isSolid, inverted);

    	// Fresh arrays replace any points left from an earlier placement; makeHandles then
    	// requires the handles array to be rebuilt as well.
    	this.q = new double[2];
    	this.p = new double[2];
    	makeHandles();
    }
    
    @Override
    protected void handleInteraction(int hind, double[] coords) {
        switch (hind) {
        case 0:
            this.p[0] = coords[0];
            this.p[1] = coords[1];
            break;
        case 1:
            this.q[0] = coords[0];
            this.q[1] = coords[1];
            TextOverlay textAnnotation = getAnnotation();
            if (textAnnotation != null && !isCompleted())
                textAnnotation.setAnchor(this.p[0], this.p[1]);
            break;
        case 2:
            // Moving the translation handle shifts both points by the distance from the current
            // midpoint to the cursor, so the measured distance stays the same.
            double ohx = (this.p[0] + this.q[0]) / 2;
            double ohy = (this.p[1] + this.q[1]) / 2;
            double dhx = coords[0] - ohx;
            double dhy = coords[1] - ohy;
            this.p[0] += dhx;
            this.p[1] += dhy;
            this.q[0] += dhx;
            this.q[1] += dhy;
        }
        // Screen positions and handles are recomputed after every drag so that painting and hit
        // testing use the new points.
        toScreen();
        setSaved(false);
    }

    /**
     * Calculate all points required to paint the distance display. The points
     * are stored in the local members fields and returned in a list
     * 
     * @return A list of the 6 points required to paint the display.
     */
    private List<double[]> calculateOverlayPoints() {

        double[] screenCoords = toScreen(p);
        psx1 = (int) screenCoords[0];
        psy1 = (int) screenCoords[1];
        screenCoords = toScreen(q);
        qsx2 = (int) screenCoords[0];
        qsy2 = (int) screenCoords[1];
        // This reuses the array to map the view origin. Subtracting the origin turns the mapped
        // orientation, which is a point, back into a screen direction.
        screenCoords[0] = screenCoords[1] = 0;
        screenCoords = toScreen(screenCoords);

        Vector2d screenHorizontal = new Vector2d(toScreen(horizontalOrientationVector));
        screenHorizontal.x -= screenCoords[0];
        screenHorizontal.y -= screenCoords[1];
        screenHorizontal.normalize();

        // The signed length of p to q projected onto the horizontal direction. Only this component
        // is measured, so vertical offset does not count.
        double pqd = (qsx2 - psx1) * screenHorizontal.x + (qsy2 - psy1) * screenHorizontal.y;
        double halfLength = pqd / 2;
        // Orientation lines reach 10% of pqd past the midpoint. For example, with pqd = 100, the
        // half length is 50 and each line is 60 long, so the two lines overlap by 20 around the
        // connecting line.
        double lineLength = halfLength + pqd * LINE_OVERLENGTH;
        double halfLengthX = halfLength * screenHorizontal.x;
        double halfLengthY = halfLength * screenHorizontal.y;
        double lineLengthX = lineLength * screenHorizontal.x;
        double lineLengthY = lineLength * screenHorizontal.y;
        double[] line1EndPoint = new double[] { psx1 + lineLengthX, psy1 + lineLengthY };
        double[] line2EndPoint = new double[] { qsx2 - lineLengthX, qsy2 - lineLengthY };
        double[] connectingLinePoint1 = new double[] { psx1 + halfLengthX, psy1 + halfLengthY };
        double[] connectingLinePoint2 = new double[] { qsx2 - halfLengthX, qsy2 - halfLengthY };
        psx2 = (int) line1EndPoint[0];
        psy2 = (int) line1EndPoint[1];
        qsx1 = (int) line2EndPoint[0];
        qsy1 = (int) line2EndPoint[1];
        clx1 = (int) connectingLinePoint1[0];
        cly1 = (int) connectingLinePoint1[1];
        clx2 = (int) connectingLinePoint2[0];
        cly2 = (int) connectingLinePoint2[1];
        // The screen endpoints are kept as ints for painting, while the view coordinate versions
        // are used for storing the ROI and for measurement.
        line1EndPoint = toImage(line1EndPoint);
        line2EndPoint = toImage(line2EndPoint);
        cl1 = toImage(connectingLinePoint1);
        cl2 = toImage(connectingLinePoint2);
        // The order matters: storeROI pairs consecutive entries into the first line, the second
        // line and the connecting line.
        return Arrays.asList(this.p, line1EndPoint, line2EndPoint, this.q, cl1, cl2);
    }

    @Override
    void toScreenImpl() {
        calculateOverlayPoints();
        setHandles();
    }

    @Override
    double calculateMeasurementResult() {
        // This depends on cl1 and cl2 being up to date, so toScreenImpl must run before the result
        // is calculated.
        return calculateLength(cl1, clx1, cly1, cl2, clx2, cly2);
    }

    @Override
    protected TextOverlay createAnnotation() {
        return makeAnnotation(30, "");
    }

    protected int setPoint(int step, double coords[]) {
        int nextStep = step;
        switch (step) {
        case 1:
            // first point
            setHorizontalOrientationVector(OverlayTransformationUtils.getHorizontalOrientationVector(this));
            handleDragged(0, coords);
            handleDragged(1, coords);
            if (!this.hasAnnotation()) {
                this.createAnnotation();
            }
            this.activeHandleIndex = 1;
            nextStep++;
            break;
        case 2:
            nextStep++;
            this.activeHandleIndex = 1;
            break;
        case 3:
            handleDragged(1, coords);
            nextStep = -1;
            break;
        default:
            nextStep = -1;
        }

        return nextStep;
    }

    @Override
    protected void paintShape(BufferedImageHolder bi) {
        Stroke oldStroke = bi.graphics.getStroke();
        bi.graphics.setStroke(AUXILIARY_LINE_STROKE);
        if (isUseOutlineFont()) {
            bi.graphics.setColor(Color.black);
            // For lines flatter than 45° the outline is offset vertically, otherwise horizontally,
            // so the black border stays visible on both sides. The clx1 != clx2 check prevents
            // division by zero.
            if ((clx1 != clx2) && Math.abs((double) (cly1 - cly2) / (clx1 - clx2)) < 1) {
                bi.graphics.drawLine(clx1, cly1 - 1, clx2, cly2 - 1);
                bi.graphics.drawLine(clx1, cly1 + 1, clx2, cly2 + 1);
            } else {
                bi.graphics.drawLine(clx1 - 1, cly1, clx2 - 1, cly2);
                bi.graphics.drawLine(clx1 + 1, cly1, clx2 + 1, cly2);
            }
            bi.graphics.setColor(this.objCol);
        }
        bi.graphics.drawLine(clx1, cly1, clx2, cly2);
        bi.graphics.setStroke(oldStroke);
        if (isUseOutlineFont()) {
            bi.graphics.setColor(Color.black);
            // The slope of the first orientation line decides the outline offset for both lines,
            // since both are parallel.
            if ((psx1 != psx2) && Math.abs((double) (psy1 - psy2) / (psx1 - psx2)) < 1) {
                bi.graphics.drawLine(psx1, psy1 - 1, psx2, psy2 - 1);
                bi.graphics.drawLine(psx1, psy1 + 1, psx2, psy2 + 1);
                bi.graphics.drawLine(qsx1, qsy1 - 1, qsx2, qsy2 - 1);
                bi.graphics.drawLine(qsx1, qsy1 + 1, qsx2, qsy2 + 1);
            } else {
                bi.graphics.drawLine(psx1 - 1, psy1, psx2 - 1, psy2);
                bi.graphics.drawLine(psx1 + 1, psy1, psx2 + 1, psy2);
                bi.graphics.drawLine(qsx1 - 1, qsy1, qsx2 - 1, qsy2);
                bi.graphics.drawLine(qsx1 + 1, qsy1, qsx2 + 1, qsy2);
            }
            bi.graphics.setColor(this.objCol);
        }
        bi.graphics.drawLine(psx1, psy1, psx2, psy2);
        bi.graphics.drawLine(qsx1, qsy1, qsx2, qsy2);
    }

    public PresentationObject cloneAll() {
        PresentationObject po = null;
        try {
            po = (PresentationObject) this.clone();
            super.cloneReferences(po);
            HorizontalDistanceOverlay overlay = (HorizontalDistanceOverlay) po;
            overlay.p = ReferencedObjectsCloning.clone(p);
            overlay.q = ReferencedObjectsCloning.clone(q);
            overlay.cl1 = ReferencedObjectsCloning.clone(cl1);
            overlay.cl2 = ReferencedObjectsCloning.clone(cl2);
            // This creates a new array for the orientation, so the clone does not share it with
            // the original.
            overlay.setHorizontalOrientationVector(horizontalOrientationVector[0], horizontalOrientationVector[1]);
        } catch (Exception e) {
            log.error("Failed to clone a HorizontalDistanceOverlay object", e);
        }
        // Returns null if cloning fails; the error is logged rather than thrown.
        return po;
    }

    public void createBoundingShape() {

        toScreen();

        outBounds = new ArrayList<>();
        outBounds.add(createBoundingLine(psx1, psy1, psx2, psy2));
        outBounds.add(createBoundingLine(qsx1, qsy1, qsx2, qsy2));
        outBounds.add(createBoundingLine(clx1, cly1, clx2, cly2));
    }

    public boolean isROI() {
        return true;
    }

    @Override
    public List<GraphicObject> storeROI() {

        // Recomputes the points so that the stored data matches the current p, q and orientation.
        List<double[]> points = calculateOverlayPoints();

        int numberOfGraphicObjects = 3;
        List<GraphicObject> retList = new ArrayList<GraphicObject>(numberOfGraphicObjects);
        for (int index = 0; index < numberOfGraphicObjects; index++) {
            double[] pt1 = points.get(2 * index);
            double[] pt2 = points.get(2 * index + 1);
            GraphicObject go = createGraphicObject();
            go.setDordarexSubType(DordarexSubType.HorizontalDistance);
            go.setGraphicType(GraphicType.PolyLine);
            go.setGraphicData(new float[] { (float) pt1[0], (float) pt1[1], (float) pt2[0], (float) pt2[1] });
            go.setNumberOfGraphicPoints(2);
            retList.add(go);
        }

        return retList;
    }
}
