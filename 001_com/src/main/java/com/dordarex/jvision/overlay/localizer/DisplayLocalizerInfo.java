/*
 * Records the common plane normal of a display set, taken from its first, middle and last images,
 * and compares it with other display sets' normals to decide whether they lie within 10 degrees of
 * each other. Results are cached per other display set ID in a concurrent sorted map, so each pair
 * is computed once per instance. The shared empty instance has no normal and answers every check
 * with NotChecked.
 */
package com.dordarex.jvision.overlay.localizer;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.vecmath.Vector3d;

public class DisplayLocalizerInfo {

    public enum ParallelityCheckResult {
        Parallel, NotParallel, NotChecked
    }

    private static final double ANGLE_LIMIT = Math.toRadians(10);
    private static DisplayLocalizerInfo emptyInstance = new DisplayLocalizerInfo();
    private final Vector3d normal;
    private Map<Integer, ParallelityCheckResult> areParallel = new ConcurrentSkipListMap<>();

    public static DisplayLocalizerInfo getEmptyInstance() {
        return emptyInstance;
    }

    private DisplayLocalizerInfo() {
        this.normal = null;
    }

    public DisplayLocalizerInfo(IImageInformation firstImage, IImageInformation middleImage, IImageInformation lastImage) {
        Vector3d first = firstImage.getPlaneNormalUV();
        Vector3d middle = middleImage.getPlaneNormalUV();
        Vector3d last = lastImage.getPlaneNormalUV();
        if (first == null || last == null || middle == null) {
            this.normal = null;
            return;
        }
        // The normal is kept only when both the middle and last normals lie within the limit of
        // the first, e.g. a set whose middle slice is tilted 15 degrees gets no normal.
        if (isParallel(first, last) && isParallel(first, middle)) {
            this.normal = first;
        } else {
            this.normal = null;
        }
    }

    public static boolean isParallel(Vector3d vec1, Vector3d vec2) {
        double dot = vec1.x * vec2.x + vec1.y * vec2.y + vec1.z * vec2.z;
        // Rounding can push the dot product of unit vectors slightly above 1, where acos would
        // give NaN; clamping gives an angle of 0.
        if (dot > 1) {
            dot = 1;
        }
        double angle = Math.acos(dot);
        return Math.abs(angle) <= ANGLE_LIMIT;
    }

    ParallelityCheckResult checkParallel(VisDisplayData otherDisplay) {
        if (normal == null) {
            return ParallelityCheckResult.NotChecked;
        }
        // Any result, including NotChecked for a missing other normal, is stored under the other
        // display set's ID and returned on later calls without recomputing.
        ParallelityCheckResult result = areParallel.get(otherDisplay.getDisplaySetID());
        if (result == null) {
            Vector3d normal2 = otherDisplay.getLocalizerInfo().getNormalVector();
            if (normal2 == null) {
                result = ParallelityCheckResult.NotChecked;
            } else {
                double dot = normal.x * normal2.x + normal.y * normal2.y + normal.z * normal2.z;
                double angle = Math.acos(dot);
                if (angle <= 0) angle = 0 - angle;
                result = angle > ANGLE_LIMIT ? ParallelityCheckResult.NotParallel : ParallelityCheckResult.Parallel;
            }
            areParallel.put(otherDisplay.getDisplaySetID(), result);
        }
        return result;
    }

    private Vector3d getNormalVector() {
        return this.normal;
    }
}
