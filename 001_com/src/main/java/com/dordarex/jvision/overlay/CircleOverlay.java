/*
 * Models a circle annotation as an axis-aligned ellipse whose two radii are chosen so the shape is
 * round in physical units; it acts either as a measured region or as a shutter. The center comes
 * from handle 4. The radius comes from any point on the circumference via setPointOnCircumference,
 * which is deferred through pendingPointOnCircumference until toScreen or storeROI runs. toScreen
 * rebuilds the polyline. For pixel-based circles whose shape changed, it also attaches perimeter,
 * diameter and area annotations with region statistics, and it refreshes the shutter mask.
 * storeROI saves the center and a point one radius to its right.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.jvision.image.ICalibrationData;
import com.dordarex.jvision.info.IImageState;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class CircleOverlay extends AxisAlignedEllipseOverlay implements ICalibrationData {

    /**
     * Circumference point given to the constructor, in the same coordinates as the center; null
     * once consumed or when the no-argument constructor was used.
     */
    private double[] pendingPointOnCircumference;

    public CircleOverlay() {
    }

    public CircleOverlay(double mx, double my, double px, double py, AnnotationUnits spacing,
            boolean solid) {

        super(mx, my, 0, 0, spacing, solid);
        // The circumference point stays pending until the first toScreen or storeROI, because
        // computing the radius needs the pixel sizes, which may not be available while
        // constructing.
        this.pendingPointOnCircumference = new double[] {px,py};
    }

    public double getRadius() {
        return r1;
    }

    public double[] getCenter() {
        return m;
    }

    @Override
    protected void toScreen() {
        lazyInitPointOnCircumference();
        mkPolyline();
        // Annotations are rebuilt only for pixel-based circles that have a first companion and
        // whose shape changed since the last rebuild; shapeChanged is cleared only once an image
        // window exists, so a call without a window is retried on the next toScreen.
        if (ownedCompanions != null && ownedCompanions.length > 0 && ownedCompanions[0] != null
                && spacingType == AnnotationUnits.Pixel && shapeChanged) {
            IImageState imgState = getImageState();
            if (imgState != null && imgState.getWindow() != null) {
                // The perimeter below applies Ramanujan's ellipse approximation to the radii in
                // physical units, π(3(a+b) − √((a+3b)(b+3a))); for a circle with a = b = 5 mm it
                // gives π(30 − 20) = 10π mm, which is exactly 2πr.
                shapeChanged = false;
                // create annotations for circle
                double cir = Math.PI * (3 * r1 * getDataPixelSizeX() + 3 * r2 * getDataPixelSizeY() -
                        Math.sqrt((r1 * getDataPixelSizeX() + 3 * r2 * getDataPixelSizeY())
                                  * (r2 * getDataPixelSizeY() + 3 * r1 * getDataPixelSizeX())));
                double area = getArea();
                // Diameter in physical units along x; for example r1 = 10 pixels at 0.5 mm per
                // pixel gives 10 mm.
                double dia = 2 * r1 * getDataPixelSizeX();
                IImageRegionProperties stats = updateHistogram(ir);
                ArrayList<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
                overlayInformationList.add(createAreaInformation(area));
                overlayInformationList.add(createOverlayInformation(OverlayInformationID.PERIMETER, cir));
                overlayInformationList.add(createOverlayInformation(OverlayInformationID.DIAMETER, dia));
                setNonEditableAnnotation(overlayInformationList, stats);
            }
        }
        if (isShutter()) {
            // The shutter mask is created on first use and then updated with the current shape on
            // every toScreen.
            if (shutterMask == null) {
                shutterMask = new LRShutter(shutterValue);
            }
            shutterMask.update(this);
        }
    }

    private void lazyInitPointOnCircumference() {
        // Initialize the point on circumference lazily from the coordinates
        // held in pendingPointOnCircumference, then discard them.
        if (pendingPointOnCircumference != null) {
            setPointOnCircumference(pendingPointOnCircumference);
            pendingPointOnCircumference = null;
        }
    }

    public boolean isROI() {
        return !isShutter();
    }

    public void paintShape(BufferedImageHolder bi) {
        // The shutter is applied to the image array only for a finished, unselected shutter
        // circle, and before the outline is drawn; in every other case only the outline is
        // painted.
        if (isShutter() && !isSelected() && isCompleted()) {
            ((LRShutter) shutterMask).applyShutter(bi.getImageArray(), bi.width, bi.height);
            super.paintShape(bi);
        } else {
            super.paintShape(bi);
        }
    }

    @Override
    protected void handleInteraction(int hind, double[] coords) {
        // Handles 0 to 3 all resize the circle from the dragged point, handle 4 moves the center
        // without changing the radii, and handle 5 is forwarded as drags of handles 1 and 2; any
        // other index only marks the overlay unsaved.
        switch (hind) {
            case 0:
            case 1:
            case 2:
            case 3:
                setPointOnCircumference(coords);
                toScreen();
                break;
            case 4:
                m = coords.clone();
                toScreen();
                break;
            case 5:
                handleDragged(1, coords);
                handleDragged(2, coords);
                break;
        }
        setSaved(false);
    }

    /**
     * Pixel-based circles measure in image coordinates with the data pixel sizes, others in screen
     * coordinates with the display pixel sizes. The physical distance becomes one radius per axis,
     * so anisotropic pixels give different radii: with pixel sizes 0.5 and 1.0 and a point 4
     * pixels right of the center, deltaX is 2.0, the radius is 2.0, r1 = 4 and r2 = 2.
     */
    void setPointOnCircumference(double[] coords) {
        double[] center, point;
        double pixelSizeX, pixelSizeY;
        if (spacingType == AnnotationUnits.Pixel) {
            center = m;
            point = coords;
            pixelSizeX = getDataPixelSizeX();
            pixelSizeY = getDataPixelSizeY();
        } else {
            center = toScreen(m);
            point = toScreen(coords);
            pixelSizeX = getPixelSizeX();
            pixelSizeY = getPixelSizeY();
        }
        double deltaX = (point[0] - center[0]) * pixelSizeX;
        double deltaY = (point[1] - center[1]) * pixelSizeY;
        double radiusRealWorld = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        r1 = radiusRealWorld / pixelSizeX;
        r2 = radiusRealWorld / pixelSizeY;
    }

    /**
     * Placement sequence: step 1 puts the center at the click through handle 4, and step 2 makes
     * handle 1 active so further drags size the circle. Step 3 sets the circumference point
     * through handle 1 and returns false, as does any later step.
     */
    boolean setPointImpl(int step, double[] coords) {
        switch (step) {
            case 1:
                handleDragged(4, coords);
                return true;
            case 2:
                activeHandleIndex = 1;
                return true;
            case 3:
                handleDragged(1, coords);
                return false;
            default:
                return false;
        }
    }

    @Override
    public List<GraphicObject> storeROI() {
        List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
        // Consumes a pending circumference point first, so a circle stored before it was ever
        // shown still has its radius.
        lazyInitPointOnCircumference();
        GraphicObject go = createGraphicObject();
        go.setDordarexSubType(DordarexSubType.Angle);
        go.setGraphicType(GraphicType.Circle);
        // Two points in image coordinates: the center and the point r1 pixels to its right.
        go.setGraphicData(new float[] { (float)m[0],(float) m[1], (float)(m[0]+r1),(float) m[1] });
        go.setNumberOfGraphicPoints(2);
        retList.add(go);
        return retList;
    }

    public PresentationObject cloneAll() {

        PresentationObject po = null;
        try {
            po = (PresentationObject) clone();
            // Marking the shape changed makes the clone's first toScreen rebuild its annotations;
            // the clone also gets an ImageRegion of its own, and the cloned m, xc and yc are
            // handed to setClonedParameters.
            po.shapeChanged = true;
            super.cloneReferences(po);
            CircleOverlay eo = (CircleOverlay) po;
            eo.ir = new ImageRegion(eo);
            eo.setClonedParameters( ReferencedObjectsCloning.clone(m),
                                    ReferencedObjectsCloning.clone(xc),
                                    ReferencedObjectsCloning.clone(yc) );
        } catch (Exception e) {
            log.error("clone error", e);
        }
        return po;
    }

    /**
     * Diameter in physical units, which is the length this circle contributes to calibration.
     */
    public double getOriginalLength() {
        return 2 * r1 * getDataPixelSizeX();
    }

    public String getOriginalUnit() {
        return dimensionUnit();
    }

    /**
     * Pairs the diameter in image pixels (x) with the calibrated length (z); y is always zero.
     */
    public Point3d getCalibrationData(double calibratedLength) {
        return new Point3d(2 * r1, 0, calibratedLength);
    }

}
