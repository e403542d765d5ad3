package com.dordarex.jvision.overlay.chart;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayConfig;

import java.awt.Color;

/**
 * Pairs a value interval min..max with a pixel interval imin..imax for one chart axis. Subclasses
 * turn a value into a pixel with map, and paint draws the axis line and the min and max labels in
 * the axis colour. range and irange are cached differences that each setter refreshes, so change
 * the fields through the setters.
 */
public abstract class ChartAxis {
   protected double min;
   protected double max;
   protected double range;
   protected int imin;
   protected int imax;
   protected int irange;
   
   protected String label;
   private Color color = OverlayConfig.mappingColor;
   
   /**
    * Leaves min, max and range at zero until setMin and setMax are called.
    */
   public ChartAxis(String label) {
      this.label = label;
   }
   
   public ChartAxis(double min, double max) {
      this.min = min;
      this.max = max;
      range = max - min;
   }
   
   public void setLabel(String label) {
      this.label = label;
   }
   
   public void setOutputRange(int imin, int imax) {
      this.imin = imin;
      this.imax = imax;
      irange = imax - imin;
   }
   
   public void setMin(double min) {
      this.min = min;
      range = max - min;
   }
   
   public void setMax(double max) {
      this.max = max;
      range = max - min;
   }
   
   public void setColor(Color color) {
      this.color = color;
   }
   
   public abstract double map(double v);

   public void paint(BufferedImageHolder bih, int x0, int y0, int x1, int y1, Overlay parent) {
      Color save = bih.graphics.getColor();
      bih.graphics.setColor(color);

      if ( isDrawingAxisLine() )
    	  bih.graphics.drawLine(x0, y0, x1, y1);

      if (label != null) {
         String mins = Double.toString(min) + " " + label;
         String maxs = Double.toString(max) + " " + label;
         // Equal x marks a vertical axis: the min text sits 10 pixels left of the start and one
         // font height below it, and the max text sits at the end point. A horizontal axis puts
         // both texts 10 pixels below its ends.
         if (x0 == x1) {
            int fontHeight = parent.getFontHeight();
            parent.drawString(mins, color, bih, x0 - 10, y0 + fontHeight);
            parent.drawString(maxs, color, bih, x1 - 10, y1);
         } else {
            parent.drawString(mins, color, bih, x0, y0 + 10);
            parent.drawString(maxs, color, bih, x1, y1 + 10);
         }
      }
      bih.graphics.setColor(save);
   }
   
   /**
    * If <code>true</code> the axis line is actually drawn.
    * @return whether the axis line is drawn
    */
   protected boolean isDrawingAxisLine() {
	   return true;
   }
   

   /**
    * For min 0, max 10 and output 5 to 105 this gives 0.0-10.0->5-105.
    */
   public String toString() {
      return min + "-" + max + "->" + imin + "-" + imax;
   }
}
