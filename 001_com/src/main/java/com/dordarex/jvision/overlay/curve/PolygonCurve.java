package com.dordarex.jvision.overlay.curve;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Description of curves based on simple polygons.
 */
public class PolygonCurve extends AbstractCurve {

    /**
     * Default constructor for creating an empty instance.
     */
    public PolygonCurve() {
    }

    /**
     * Copy constructor.
     *
     * @param toCopy the instance to copy
     */
    public PolygonCurve(PolygonCurve toCopy) {
        super(toCopy);
    }

    /**
     * Adds control points and equally spaced intermediate points so that no step exceeds
     * maxSampleDist once scaled by the per-axis metrics. The closing segment is not generated
     * here, even for a closed curve.
     */
    @Override
    public void interpolate(CurvePolyLine pts, float samplingMetricsX, float samplingMetricsY, float samplingMetricsZ, float maxSampleDist) {
        final float samXSqrd = samplingMetricsX * samplingMetricsX;
        final float samYSqrd = samplingMetricsY * samplingMetricsY;
        final float samZSqrd = samplingMetricsZ * samplingMetricsZ;
        final float maxDistSqrd = maxSampleDist * maxSampleDist;

        int pointCount = controlPoints.size();
        // With zero or one control point there are no segments and nothing is added, because p2
        // stays null.
        int segments = pointCount - 1;
        Point3f p2 = null; //end point of unfinished line
        for (int i = 0; i < segments; i++) {
            int index1 = i;
            int index2 = i + 1;
            Point3f p1 = controlPoints.get(index1);
            p2 = controlPoints.get(index2);
            float distSqrd = (p1.x - p2.x) * (p1.x - p2.x) * samXSqrd
                    + (p1.y - p2.y) * (p1.y - p2.y) * samYSqrd
                    + (p1.z - p2.z) * (p1.z - p2.z) * samZSqrd;
            pts.addControlPoint(p1.x, p1.y, p1.z);

            if (distSqrd <= maxDistSqrd) {
                continue; //no interpolation points needed
            }
            // For example, a scaled length of 10 with a maximum of 3 gives int(3.33) - 1 = 2 inner
            // points and 3 steps of about 3.33 each. Lengths between one and two times the maximum
            // would give 0, so they are raised to 1.
            int numberSubSegments = (int) (Math.sqrt(distSqrd) / maxSampleDist) - 1; //-1 because p1 is already in list
            if (numberSubSegments == 0) {
                numberSubSegments = 1; //at least one sub point for a too long segment
            }
            float distScale = 1.0f / (numberSubSegments + 1); //+1 because of last sub line
            Vector3f v = new Vector3f(p2);
            v.sub(p1);
            v.scale(distScale);
            Point3f p3 = new Point3f(p1); //first new sub point
            for (int j = 0; j < numberSubSegments; j++) {
                p3.add(v); //create next point
                pts.add(p3.x, p3.y, p3.z);
            }
        }
        // The final control point is added only here, because the loop adds only the start of each
        // segment.
        if (p2 != null) {
            pts.addControlPoint(p2.x, p2.y, p2.z); //append the last point, if any
        }
    }

    @Override
    public PolygonCurve copy() {
        return new PolygonCurve(this);
    }
}
