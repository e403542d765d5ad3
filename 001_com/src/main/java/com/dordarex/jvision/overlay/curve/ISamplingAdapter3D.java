/*
 * Declares queries over a sampled 3D point sequence: point count, points and tangents by index or
 * float position, nearest-point lookup and index-to-relative-position conversion.
 */
package com.dordarex.jvision.overlay.curve;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface ISamplingAdapter3D {
    ISamplingAdapter3D copy();

    int getPointCount();

    Vector3d getTangentAt(float position);

    Vector3d getTangentAt(int index);

    int getPointIndexClosestTo(final float x, final float y, final float z, int direction);

    int getIndexAtPosition(float position);

    Point3d getPointAtPosition(float position);

    Point3d getPointAtPosition(int index);

    double getRelativePositionFromIndex(int index);
}
