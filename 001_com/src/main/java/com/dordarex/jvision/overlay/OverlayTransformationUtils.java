/*
 * Geometry helpers for transforming overlays between views. Directions and axis lengths are
 * measured by converting the origin and one offset point through a point modifier and taking their
 * difference. Snapping moves a point onto the base point's horizontal or vertical screen line when
 * snapping is configured and a modifier key is held.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.tools.DoubleEquals;

import javax.vecmath.Vector2d;

class OverlayTransformationUtils {
    /**
     * Read once when the class loads; later changes to the setting are not seen here.
     */
    private static final boolean IS_SNAPPING_ACTIVE =
            Config.impaxee.jvision.MEASUREMENT.AllowLengthMeasurementSnapping.get();

    private OverlayTransformationUtils() {
    }

    static Vector2d getNormalizedHorizontalOrientationVector(PresentationObject overlay) {
        Vector2d orientationVector = getHorizontalOrientationVector(overlay);
        orientationVector.normalize();

        return orientationVector;
    }

    static Vector2d getNormalizedVerticalOrientationVector(PresentationObject overlay) {
        Vector2d orientationVector = getVerticalOrientationVector(overlay);
        orientationVector.normalize();

        return orientationVector;
    }

    /**
     * The direction (1, 0) mapped through toImageExact gives the image-space direction of the
     * horizontal axis.
     */
    static Vector2d getHorizontalOrientationVector(PresentationObject overlay) {
        return convertOrientationVectorToImage(overlay, 1.0, 0.0);
    }

    static Vector2d getVerticalOrientationVector(PresentationObject overlay) {
        return convertOrientationVectorToImage(overlay, 0.0, 1.0);
    }

    static Vector2d convertOrientationVectorToImage(PresentationObject overlay,
            double orientationVectorX, double orientationVectorY) {
        return updateOrientationVector(overlay::toImageExact, orientationVectorX,
                orientationVectorY, 1.0);
    }

    static Vector2d convertOrientationVectorToScreen(PresentationObject overlay,
            double orientationVectorX, double orientationVectorY) {
        return updateOrientationVector(overlay::toScreenExact, orientationVectorX,
                orientationVectorY, 1.0);
    }

    static Vector2d updateOrientationVector(IOverlayPointModifier modifier,
            double orientationVectorX, double orientationVectorY, double length) {
        // vec is a separate copy of the origin, so both points can be converted and subtracted
        // independently even by a modifier that returns its input array.
        double[] origin = new double[2];
        double[] vec = origin.clone();
        vec[0] += orientationVectorX * length;
        vec[1] += orientationVectorY * length;

        // Subtracting the mapped origin removes any translation, leaving the linear part. Example:
        // a modifier that doubles and shifts by (5, 5) maps origin to (5, 5) and (1, 0) to (7, 5),
        // giving (2, 0).
        origin = modifier.convert(origin);
        vec = modifier.convert(vec);

        vec[0] -= origin[0];
        vec[1] -= origin[1];

        // Components that DoubleEquals treats as zero become exactly 0.0, so round-off does not
        // leave a tiny residue.
        for (int index=0; index<vec.length; index++) {
            if(DoubleEquals.equals(vec[index], 0.0)) {
                vec[index] = 0.0;
            }
        }

        return new Vector2d(vec);
    }

    static double updateXAxisLength(IOverlayPointModifier modifier, double length,
            boolean isRotationAllowed) throws OverlayTransformationException {
        return updateLength(modifier, length, 0, isRotationAllowed);
    }

    static double updateYAxisLength(IOverlayPointModifier modifier, double length,
            boolean isRotationAllowed) throws OverlayTransformationException {
        return updateLength(modifier, length, 1, isRotationAllowed);
    }

    private static double updateLength(IOverlayPointModifier modifier, double length,
            int coordIndex, boolean isRotationAllowed) throws OverlayTransformationException {
        double[] origin = new double[2];
        double[] vec = origin.clone();
        vec[coordIndex] += length;

        origin = modifier.convert(origin);
        vec = modifier.convert(vec);

        vec[0] -= origin[0];
        vec[1] -= origin[1];

        // The perpendicular component must stay zero unless rotation is allowed; e.g. an x-length
        // of 10 mapped to (0, 10) by a quarter turn throws.
        if (!isRotationAllowed && !DoubleEquals.equals(vec[1 - coordIndex], 0.0)) {
            throw new OverlayTransformationException(
                    "An overlay copy requiring a rotation is unsupported.");
        }

        return new Vector2d(vec).length();
    }

    /**
     * Alt is checked first, so it wins when both keys are held; Alt keeps the base point's screen
     * y and Shift its screen x. Without snapping a new copy is returned.
     */
    public static double[] snapToAxisIfRequested(
            PresentationObject overlay, double[] basePoint, double[] pointToSnap) {
        if (IS_SNAPPING_ACTIVE) {
            if (ModifierKeys.isAlt()) {
                return snapToAxis(overlay, basePoint, pointToSnap, 1);
            } else if (ModifierKeys.isShift()) {
                return snapToAxis(overlay, basePoint, pointToSnap, 0);
            }
        }
        return pointToSnap.clone();
    }

    private static double[] snapToAxis(PresentationObject overlay,
            double[] basePoint, double[] pointToSnap, int axisIndex) {
        // Snapping is done in screen space and the result converted back to image coordinates.
        double[] screenCoords = overlay.toScreen(pointToSnap);
        // Set y coordinate for horizontal snapping, set x coordinate for vertical snapping.
        screenCoords[axisIndex] = overlay.toScreen(basePoint)[axisIndex];
        return overlay.toImage(screenCoords);
    }
}
