package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.rotation.FreeRotationAngle;
import com.renvorio.pacs.impaxee.rotation.FreeRotationPreChargeHandler;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.GeomUtil;
import com.dordarex.jvision.image.View;

/**
 * Line overlay for free rotation
 */
public class StraightenImageLineOverlay extends AbstractSingleLineOverlay {

    private static final ALogger LOGGER =
            ALogger.getLogger(StraightenImageLineOverlay.class);

    public StraightenImageLineOverlay() {
        super("Straighten image", AbstractRegionSpacingOverlay.ImageRegionSpacingMode.DISABLED);
    }

    @Override
    double calculateMeasurementResult() {
        // This overlay has no measurement result
        return Double.NaN;
    }

    @Override
    protected int setPoint(int step, double[] p) {
        int retValue = super.setPoint(step, p);
        // A result of zero or less is taken to mean the line is complete: the rotation is applied
        // once and the helper overlay removes itself from the view.
        if (retValue <= 0) {
            View view = getView();
            FreeRotationPreChargeHandler rotationHandler = FreeRotationPreChargeHandler.create(view.getVisView());
            FreeRotationAngle rotationAngle = computeRotationAngle();
            if (rotationHandler != null && rotationAngle != null) {
                rotationHandler.applyRotation(rotationAngle);
            }
            view.removeOverlay(this);
        }
        return retValue;
    }

    /**
     * Computes the relative rotation angle (in radians) for this overlay line.
     *
     * @return The relative rotation angles, or {@code null} if it cannot be computed (eg. singular line).
     */
    private FreeRotationAngle computeRotationAngle() {
        // ensure that start point is more left than end point, this sets the orientation correct
        int dy = qyi - pyi;
        int dx = qxi - pxi;
        // Flipping both deltas makes the line point rightwards, so the same drawn line gives the
        // same angle whichever end was placed first.
        if (dx < 0) {
            dx = -dx;
            dy = -dy;
        }
        double theta = GeomUtil.getAngle(dx, dy, 1.0, 0.0);
        if (Double.isNaN(theta)) {
            LOGGER.warn("Computing rotation angle from straighten image overlay failed" +
                ", possible singular line");
            return null;
        }
        // Angles above PI become negative, e.g. 3*PI/2 becomes -PI/2, so the rotation goes the
        // shorter way.
        if (theta > Math.PI) {
            // angle normalization, so that the resulting angle is a relative angle in the range [-PI..PI]
            theta -= 2 * Math.PI;
        }
        return FreeRotationAngle.relative(theta);
    }
}
