package com.dordarex.jvision.overlay.curve;

/**
 * Adapts a curve/spline interpolator with a sampling helper.
 */
public class SamplingAdapterScreen extends SamplingAdapter {

  public SamplingAdapterScreen(IInterpolatable curve) {
        // On screen, points are at most 2 units apart.
        super(curve, 2);
  }

  public void updateSamplingMetric(float imgSamX, float imgSamY) {
    // Changing the metrics forces the curve to be re-sampled.
    delegate.setSamplingMetrics(imgSamX, imgSamY, 1);
  }

}
