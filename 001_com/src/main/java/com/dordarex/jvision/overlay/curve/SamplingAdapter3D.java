/*
 * Turns an interpolatable curve into a cached polyline of sampled points and answers geometric
 * queries on it: length, planar area, tangents, nearest point and positions by fraction of arc
 * length. Each query first calls secureValidCurve. That call re-interpolates only when a setter
 * has flagged a change or the curve's modification count differs from the one last seen. update
 * fills the points buffer and the partialLengths table that the position methods read, so both are
 * rebuilt lazily by whichever query comes first after a change.
 */
package com.dordarex.jvision.overlay.curve;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.overlay.ICleanable;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Adapts a curve/spline interpolator with a sampling helper.
 */
public class SamplingAdapter3D implements ICleanable, ISamplingAdapter3D {
  static final float   DEFAULT_SAMPLING_METRICS = 1.0f;
  
  // number of points on each side used to estimate a tangent
  private static final int       TANGENT_SMOOTHING      = 3;

  private IInterpolatable        curve;
  /**
   * Modification count of curve at the last interpolation; a mismatch with the curve's current
   * count triggers a rebuild.
   */
  private long                   modCount               = 0;

  private CurvePolyLine          points                 = new CurvePolyLine(300, 300);

  // image coordinates 
  private float                  samplingMetricsX       = DEFAULT_SAMPLING_METRICS;
  private float                  samplingMetricsY       = DEFAULT_SAMPLING_METRICS;
  private float                  samplingMetricsZ       = DEFAULT_SAMPLING_METRICS;

  /**
   * Maximum distance between sampled points, passed on to curve.interpolate.
   */
  private float                  maxDist                = DEFAULT_SAMPLING_METRICS;

  /**
   * Per-axis scale applied to length, area and nearest-point distances, but not to partialLengths.
   */
  private double[]               voxelSize              = { 1, 1, 1 };

  /**
   * Cumulative unscaled distance from the first point to each point, so the last entry is the
   * total unscaled length; null until the first update with at least one point.
   */
  private double[]               partialLengths         = null;

  private double length;
  private double area2D;

  /**
   * Starts true so the first query always interpolates; forceUpdate sets it again after any
   * sampling change.
   */
  private boolean                updateNeeded           = true;

  public SamplingAdapter3D(IInterpolatable curve) {
    this.curve = curve;
  }
  
  public SamplingAdapter3D(IInterpolatable curve, float samplingMetricsX, float samplingMetricsY, float samplingMetricsZ, float maxDist) {
    this(curve);
    this.samplingMetricsX = samplingMetricsX;
    this.samplingMetricsY = samplingMetricsY;
    this.samplingMetricsZ = samplingMetricsZ;
    this.maxDist = maxDist;
  }

  @Override
  public SamplingAdapter3D copy() {
    // The copy starts with updateNeeded set and no partialLengths, so its first query
    // re-interpolates its own copy of the curve.
    SamplingAdapter3D sam = new SamplingAdapter3D(
        curve.copy(),
        samplingMetricsX, samplingMetricsY, samplingMetricsZ, maxDist);
    sam.points = new CurvePolyLine(points); // the points should be recalculated anyway... but who knows
    sam.voxelSize = voxelSize.clone();
    return sam;
  }
  
  /**
   * Does nothing when all three metrics match within DoubleEquals, so repeated calls with the same
   * values keep the cached polyline.
   */
  void setSamplingMetrics(float samplingMetricsX, float samplingMetricsY, float samplingMetricsZ) {
    if (!(DoubleEquals.equals(this.samplingMetricsX, samplingMetricsX) 
        &&
        DoubleEquals.equals(this.samplingMetricsY, samplingMetricsY)
        &&
        DoubleEquals.equals(this.samplingMetricsZ, samplingMetricsZ))
        ) {
      this.samplingMetricsX = samplingMetricsX;
      this.samplingMetricsY = samplingMetricsY;
      this.samplingMetricsZ = samplingMetricsZ;

      forceUpdate();
    }
  }

  void setMaximumSamplingPointDistance(float maxDist) {
    if (!DoubleEquals.equals(this.maxDist, maxDist)) {
      this.maxDist = maxDist;
      forceUpdate();
    }
  }

  public void setVoxelSize(double[] voxelSize) {
    // Compared by content, so passing a new array with equal values does not trigger a rebuild.
    if (!Arrays.equals(this.voxelSize, voxelSize)) {
      this.voxelSize = voxelSize;
      forceUpdate();
    }
  }

  @Override
  public void cleanUp() {
    curve.cleanUp();
    curve = null;

    points.cleanUp();
    points = null;
  }

  /**
   * 
   * @return <code>true</code> if recalculated
   */
  boolean secureValidCurve() {
    // Example: a curve edited since the last call reports a new count, so update runs and that
    // count is stored; a second call then returns false.
    long curveMod = curve.getModificationCount();

    if (updateNeeded || modCount != curveMod) {
      update();
      modCount = curveMod;
      return true;
    }
    return false;
  }

  /**
   * Re-interpolates the curve and recomputes partial lengths, length and area.
   */
  private void update() {
    // free the image points
    points.clear();

    // Fills points from the curve using the current sampling metrics and maximum point spacing.
    curve.interpolate(points, samplingMetricsX, samplingMetricsY, samplingMetricsZ, maxDist);

    // remember that the curve is handled
    updateNeeded = false;

    final int count = points.getCount();
    if (count > 0) {
      // The z component decides whether the shape is planar; the area is
      // only computed for closed curves lying in the z == 0 plane.
      partialLengths = new double[count];
      partialLengths[0] = 0.0;

      double sum = 0;
      double len = 0.0;
      double area = 0.0;
      float currX = points.xPoint[0];
      float currY = points.yPoint[0];
      float currZ = points.zPoint[0];
      float prevX = currX;
      float prevY = currY;
      float prevZ = currZ;

      // Squared voxel sizes let each segment length be scaled per axis inside a single square
      // root.
      final double vx_vx = voxelSize[0] * voxelSize[0];
      final double vy_vy = voxelSize[1] * voxelSize[1];
      final double vz_vz = voxelSize[2] * voxelSize[2];
      final double vx_vy = voxelSize[0] * voxelSize[1];

      // Area needs a closed curve whose first point has z equal to 0; the loop turns it off at the
      // first later point off that plane.
      boolean isAreaCalculationEnabled = curve.isClosed()
          && DoubleEquals.equals(currZ, 0.0);
      
      // The update clause shifts curr into prev after each step, so every iteration handles
      // exactly one segment.
      for (int i = 1; i < count; ++i, prevX = currX, prevY = currY, prevZ = currZ) {
        currX = points.xPoint[i];
        currY = points.yPoint[i];
        currZ = points.zPoint[i];

        if (isAreaCalculationEnabled && !DoubleEquals.equals(currZ, 0.0)) {
          isAreaCalculationEnabled = false;
          // Ignore area for non-planar polygons.
          area = 0.0;
        }

        // The length is scaled with the voxel size, while the partial
        // lengths use the unscaled increments.
        final double deltaX = currX - prevX;
        final double deltaY = currY - prevY;
        final double deltaZ = currZ - prevZ;
        sum += Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)
            + (deltaZ * deltaZ));
        len += Math.sqrt((deltaX * deltaX * vx_vx) + (deltaY * deltaY * vy_vy)
            + (deltaZ * deltaZ * vz_vz));
        
        if (isAreaCalculationEnabled) {
          // Shoelace term for this edge, scaled by the pixel area; for the unit square
          // (0,0),(1,0),(1,1),(0,1) with voxel size 1 the edge terms are 0, 1, 1 and the closing
          // term 0, giving 2 and an area2D of 1.
          area += (prevX * currY - prevY * currX) * vx_vy;
        }
        // Example: points at x = 0, 3, 4 on one line give partialLengths 0, 3, 4.
        partialLengths[i] = sum;
      }

      if (isAreaCalculationEnabled) {
        // Shoelace term of the closing edge from the last point back to the first.
        area += (currX * points.yPoint[0] - currY * points.xPoint[0]) * vx_vy;
      }

      this.length = len;
      // abs removes the sign, which depends on whether the points run clockwise or
      // counterclockwise.
      this.area2D = Math.abs(area / 2.0);
    }
    else {
      this.length = 0.0;
      this.area2D = 0.0;
    }
  }

  public double getLength() {
    secureValidCurve();
    return length;
  }

  public double getArea2D() {
    secureValidCurve();
    return area2D;
  }

  boolean isCurveClosed() {
    return curve.isClosed();
  }

  public CurvePolyLine getPoints() {
    secureValidCurve();
    return points;
  }

  @Override
  public int getPointCount() {
    return getPoints().getCount();
  }
  
  @Override
  public Vector3d getTangentAt(float frac) {
    int index = getIndexAtPosition(frac);
    return getTangentAt(index);
  }
  
  @Override
  public Vector3d getTangentAt(int i) {
    secureValidCurve();
    // The tangent is the chord across up to three points on each side, clamped at the ends and not
    // normalized; with 10 points, i = 1 gives the vector from point 0 to point 4.
    int fromIndex = i - TANGENT_SMOOTHING;
    int toIndex = i + TANGENT_SMOOTHING;
    if (fromIndex < 0) {
      fromIndex = 0;
    }
    int maxIndex = points.getCount() - 1;
    if (toIndex > maxIndex) {
      toIndex = maxIndex;
    }
    
    // A single sampled point gives a zero vector.
    if (fromIndex == toIndex) {
      return new Vector3d();
    } else {
      return new Vector3d(
          points.xPoint[toIndex] - points.xPoint[fromIndex], 
          points.yPoint[toIndex] - points.yPoint[fromIndex],
          points.zPoint[toIndex] - points.zPoint[fromIndex]
              );
    }
  }
  
  @Override
  public int getPointIndexClosestTo(float x, float y, float z, int knownCloseIndex) {
    secureValidCurve();
    
    final int count = points.getCount();
    if (knownCloseIndex < 0) {
      knownCloseIndex = 0;
    }
    if (knownCloseIndex >= count) {
      knownCloseIndex = count - 1;
    }
    // Distances are compared squared and voxel-scaled, so no square root is needed.
    final float vx_vx = (float) (voxelSize[0] * voxelSize[0]);
    final float vy_vy = (float) (voxelSize[1] * voxelSize[1]);
    final float vz_vz = (float) (voxelSize[2] * voxelSize[2]);

    
    float xDist = x - points.xPoint[knownCloseIndex];
    float yDist = y - points.yPoint[knownCloseIndex];
    float zDist = z - points.zPoint[knownCloseIndex];
    // Seeding with the hinted point lets the scan reject most points early when the hint is
    // already close.
    float minDist = xDist * xDist * vx_vx 
            + yDist * yDist * vy_vy
            + zDist * zDist * vz_vz; // distance to knownCloseIndex
    int minIndex = knownCloseIndex;
    
    int counter = 0;
    while (counter < count) {
      // Adds the y, then x, then z term, checking against minDist after each so far points are
      // dropped before all three are summed; the >= in the last test means a later point at equal
      // distance wins.
      float dist = 0; 
      yDist = points.yPoint[counter] - y;
      dist += yDist * yDist * vy_vy;
      if (minDist > dist) {
        xDist = points.xPoint[counter] - x;
        dist += xDist * xDist * vx_vx;
        if (minDist > dist) {
          zDist = points.zPoint[counter] - z;
          dist += zDist * zDist * vz_vz;
          if (minDist >= dist) {
            minDist = dist;
            minIndex = counter;
          }
        }
      }
      counter++;
    }
    return minIndex;
  }
  
  
  @Override
  public int getIndexAtPosition(float frac) {
    secureValidCurve();
    // Example with partialLengths 0, 3, 4: frac 0.5 targets 2, the scan stops at index 1, whose
    // value 3 first reaches the target, and 0 is returned; frac 0 returns -1.
    double totalLength = partialLengths[points.getCount()-1];
    double targetLength = totalLength * frac;
    int counter = 0;
    while (partialLengths[counter] < targetLength ) {
      counter++;
    }
    return counter-1;
  }
  
  @Override
  public Point3d getPointAtPosition(float frac) {
    int counter = getIndexAtPosition(frac);
    return getPointAtPosition(counter);
  }
  
  @Override
  public Point3d getPointAtPosition(int index) {
    secureValidCurve();
    // Clamping turns the -1 that getIndexAtPosition gives for frac 0 into index 0.
    if (index < 0) {
      index = 0;
    }
    int maxIndex = points.getCount()-1;
    if (index > maxIndex) {
      index = maxIndex;
    }
    return new Point3d(points.xPoint[index], points.yPoint[index], points.zPoint[index]);
  }
  
  void forceUpdate() {
    // Only sets the flag; the rebuild happens on the next query.
    updateNeeded = true;
  }

  @Override
  public double getRelativePositionFromIndex(int index) {
    secureValidCurve();
    // Fraction of unscaled arc length up to index; with partialLengths 0, 3, 4, index 1 gives
    // 0.75.
    return partialLengths[index] / partialLengths[points.getCount() - 1];
  }
  
}
