package com.dordarex.jvision.overlay.chart;

import java.awt.Color;

/**
 * Lists chart cells as four corners given as fractions 0 to 1 of the chart area, in the order
 * (x0,y0), (x1,y0), (x1,y1), (x0,y1), each cell with a colour.
 */
public class ChartLayout {
   private int num;
   private double[][][] values;
   private Color[] colors;

   /**
    * Layout with one single chart.
    */
   public ChartLayout() {
      init(1);
      values[0][0][0] = 0.0;  values[0][0][1] = 0.0;
      values[0][1][0] = 1.0;  values[0][1][1] = 0.0;
      values[0][2][0] = 1.0;  values[0][2][1] = 1.0;
      values[0][3][0] = 0.0;  values[0][3][1] = 1.0;
      colors[0] = new Color(192, 128, 0);
   }
   
   private void init(int n) {
      num = n;
      values = new double[num][4][2];
      colors = new Color[num];
   }
   
   /**
    * Cells are numbered row by row; grid(1,2) gives two stacked full-width cells, the second
    * spanning y 0.5 to 1.0. A non-positive count keeps the previous layout.
    */
   public void grid(int x, int y) {
      if (x <= 0 || y <= 0)
         return;
      
      init(x * y);
      double xinc = 1.0 / x;
      double yinc = 1.0 / y;
      
      int c = 0;
      for (int j=0; j<y; j++) {
         double y0 = j * yinc;
         double y1 = y0 + yinc;
         for (int i=0; i<x; i++) {
            double x0 = i * xinc;
            double x1 = x0 + xinc;
            
            values[c][0][0] = x0;  values[c][0][1] = y0;
            values[c][1][0] = x1;  values[c][1][1] = y0;
            values[c][2][0] = x1;  values[c][2][1] = y1;
            values[c][3][0] = x0;  values[c][3][1] = y1;
            
            colors[c] = new Color(255, 191, 0);
            c++;
         }
      }
   }
   
   public int getNumCharts() {
      return num;
   }
   
   /**
    * Out-of-range indices give null here, while getColor has no such check.
    */
   public double [][] getValues(int i) {
      if (i < 0 || i >= num)
      return null;
      
      return values[i];
   }
   
   public Color getColor(int i) {
      return colors[i];
   }
}
