package com.dordarex.jvision.overlay.curve;

import com.renvorio.pacs.logging.ALogger;

import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;

/**
 * Adapts a curve/spline interpolator with a sampling helper.
 */
public class SamplingAdapter implements Cloneable {
  /**
   * All sampling work is forwarded to this 3D adapter; the 2D views drop the z component of its
   * results.
   */
  protected SamplingAdapter3D delegate; 
  
  SamplingAdapter(IInterpolatable curve, float maxDist) {
    delegate = new SamplingAdapter3D(curve);
    delegate.setMaximumSamplingPointDistance(maxDist);
  }
  SamplingAdapter(IInterpolatable curve, float samplingMetricsX, float samplingMetricsY, float maxDist) {
    this(curve, maxDist);
    // The z sampling metric is fixed at 1, as this adapter only serves 2D curves.
    delegate.setSamplingMetrics(samplingMetricsX, samplingMetricsY, 1);
  }
  
  @Override
  public SamplingAdapter clone() {
    SamplingAdapter sam = null;
    try {
      sam = (SamplingAdapter) super.clone();
      // The delegate is copied so the clone does not share the points or curve with this instance.
      sam.delegate = delegate.copy();
    }
    catch (Exception e) {
      ALogger.getLogger(SamplingAdapter.class).error("SamplingAdapter", e);
    }
    // Returns null if cloning fails; callers receive no exception.
    return sam;
  }

  public void cleanUp() {
    delegate.cleanUp();
    // After this call every other method throws a NullPointerException.
    delegate = null;
  }

  /**
   * Will return the internal representation as is with <b>no</b> point sharing.
   */
  public CurvePolyLine getImgPointsRef() {
    return delegate.getPoints();
  }

  public int getImgPointCount() { 
    return delegate.getPoints().getCount();
  }
  
  public Vector2f getTangentAt(float frac) {
    // With frac 0 this index is -1, and the int overload then passes it on to the delegate
    // unchanged.
    int index = getIndexAtPositionRef(frac);
    return getTangentAt(index);
  }
  
  public Vector2f getTangentAt(int i) {
    Vector3d tangent = delegate.getTangentAt(i);
    return new Vector2f((float)tangent.x, (float)tangent.y);
  }
  
  
  /**
   * Returns the point index inside the image point array that
   * is closest to the specified point.
   */
  public int getPointIndexClosestTo(float x, float y, int knownCloseIndex) {
    // Z is 0, so this only matches points that lie in the z == 0 plane.
    return delegate.getPointIndexClosestTo(x, y, 0, knownCloseIndex);
  }
  
  /**
   * Returns the index of the image points that is 
   * closest to the position <code>(i, i+1]</code>.
   */
  public int getIndexAtPositionRef(float frac) {
      // Can return -1 when frac is 0 or below, because the first partial length is already 0.
      return delegate.getIndexAtPosition(frac);
  }

  /**
   * 
   * @param frac between <i>0..1</i>
   */
  public Point2f getPointAtPositionRef(float frac) {
    int counter = getIndexAtPositionRef(frac);
    return getPointAtPositionRef(counter);
  }

/**
 * 
 * @param index between <i>0..getImgPointCount()-1</i>
 */
  public Point2f getPointAtPositionRef(int index) {
    // The delegate clamps the index, so -1 yields the first point.
    Point3d point = delegate.getPointAtPosition(index);
    return new Point2f((float) point.x, (float) point.y);
  }

  public void forceUpdate() {
    delegate.forceUpdate();
  }

  /**
   * 
   * @param index between <i>0..getImgPointCount()-1</i>
   */
  public double getRelativePositionFromIndex(int index) {
    // Index 0 gives 0 and the last index gives 1; a curve with zero total length gives NaN.
    return delegate.getRelativePositionFromIndex(index);
  }
}
