package com.dordarex.jvision.overlay.chart;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayConfig;

import java.awt.Color;

/**
 * A named series of points stored as interleaved values, x at even and y at odd indices, and
 * painted as a polyline through the axes' map. Subclasses supply the values and the point count.
 */
public abstract class ChartDataChannel {
   protected boolean stretch = true;
   protected String name;
   protected Color color = OverlayConfig.mappingColor;
   
   public ChartDataChannel(String name) {
      this.name = name;
   }
   
   public void stretchX(boolean s) {
      stretch = s;
   }
   
   public void setColor(Color c) {
      color = c;
   }
   
   public void paint(final BufferedImageHolder bih, ChartAxis xAxis, ChartAxis yAxis, Overlay parent) {
      bih.graphics.setColor(color);
      int lx, ly, x, y;
      int n = 2 * getPointCount();
      double dx, dy;
      boolean ln, nan;
      
      // The first point only seeds the previous position; segments start at the second point.
      x = (int)xAxis.map(getValueAt(0));
      dy = yAxis.map(getValueAt(1));
      ln = Double.isNaN(dy);
      ly = (int) dy;
      
      lx = x;
      // the name is drawn at the first point
      int fx = lx;
      int fy = ly;
      // i advances twice per pass, once in the body and once in the loop header. With 3 points n
      // is 6, and the passes read pairs 2,3 and 4,5.
      for (int i=2; i<n; i++) {
         dx = xAxis.map(getValueAt(i++));
         x = (int)dx;
         dy = yAxis.map(getValueAt(i));
         nan = Double.isNaN(dy);
         y = (int) dy;
         // A NaN mapped y at either end skips the segment, so NaN values leave gaps in the line.
         if (!ln && !nan)
            bih.graphics.drawLine(lx, ly, x, y);
         
         lx = x;
         ly = y;
         ln = nan;
      }
      
      if (name != null)
         parent.drawString(name, bih, fx, fy);
   }
   
   public abstract int getPointCount();
   
   public abstract double getValueAt(int i);
   
   public double[] getPointCoordinates(ChartAxis xAxis, ChartAxis yAxis) {
      int cnt = getPointCount();
      double[] points = new double[2*cnt];
      for (int i=0; i<cnt; i++) {
         points[2*i] = xAxis.map(getValueAt(2*i));
         points[2*i+1] = yAxis.map(getValueAt(2*i+1));
      }
      return points;
   }
}
