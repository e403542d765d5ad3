/*
 * Serves interleaved float x,y values as a channel; a length of 5 gives 2 points and ignores the
 * last value.
 */
package com.dordarex.jvision.overlay.chart;

public class ChartFloatChannel extends ChartDataChannel {
   private float[] data;

   public ChartFloatChannel(String name, float[] data) {
      super(name);
      this.data = data;
   }

   public int getPointCount() {
      return data.length / 2;
   }
   
   public double getValueAt(int i) {
      return (double)data[i];
   }

}
