/*
 * Samples a curve in image coordinates and reports its voxel-scaled length and planar area, with
 * the per-axis scale taken from the pixel size passed to setDataPixelSize.
 */
package com.dordarex.jvision.overlay.curve;

import com.renvorio.pacs.logging.ALogger;

/**
 * Adapts a curve/spline interpolator with a sampling helper.
 */
public class SamplingAdapterImage extends SamplingAdapter {
  public SamplingAdapterImage(IInterpolatable curve) {
    // Sampling metrics of 1 in x and y, and a maximum point spacing of 1.
    super(curve, 1, 1, 1);
  }

  @Override
  public SamplingAdapterImage clone() {
    SamplingAdapterImage sam = null;
    try {
      sam = (SamplingAdapterImage) super.clone();
    }
    catch (Exception e) {
      ALogger.getLogger(SamplingAdapterImage.class).error("SamplingAdapterImage", e);
    }
    return sam;
  }

  public void setDataPixelSize(double dataPixelSizeX, double dataPixelSizeY) {
    // A z size of 0 means z increments add nothing to the length.
    delegate.setVoxelSize(new double[] { dataPixelSizeX, dataPixelSizeY, 0 });
  }
  
  public double getMMCircumference() {
    return delegate.getLength();
  }
  public double getMMArea() {
    return delegate.getArea2D();
  }

}
