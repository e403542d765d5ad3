package com.dordarex.jvision.overlay.chart;

/**
 * A {@link ChartAxis} mapping values linearly: min goes to imin, max to imax.
 */
public class LinearAxis extends ChartAxis {

   public LinearAxis(String label) {
      super(label);
   }

   public LinearAxis(double min, double max) {
      super(min, max);
   }

   /**
    * An empty value range (min == max) maps every value to imin.
    */
   public double map(double v) {
      if (range == 0)
         return imin;
      // Values outside min..max are extrapolated, not clamped: with min 0, range 10, imin 100 and
      // irange 100, 5 maps to 150.
      return imin + (v - min) * irange / range;
   }
}
