/*
 * Draws one line chart inside an overlay box: an optionally dimmed background, the box outline, a
 * shared x and y LinearAxis, and every added channel mapped through those two axes. Axis colours
 * follow the overlay colour through init and setColor.
 */
package com.dordarex.jvision.overlay.chart;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.DoubleRectangle;
import com.dordarex.jvision.overlay.OverlayContainer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link OverlayContainer} that draws a simple
 * line chart containing as many {@link ChartDataChannel} as desired.
 * As many channels as desired can be added, but all of them share
 * the same X and Y axes.
 * 
 *
 */
public class LineChart extends OverlayContainer {
   protected ChartAxis xAxis, yAxis;
   List<ChartDataChannel> channels = new ArrayList<ChartDataChannel>();
   private int dimm = 50;
   private boolean box = true;
   
   public LineChart(String type, double x, double y, double w, double h, AnnotationUnits spacing, AnchorPosition anchor) {
      super(type, x, y, w, h, spacing, anchor);
      init();
   }
   
   protected LineChart(String type, DoubleRectangle relativePosition, AnnotationUnits spacing, AnchorPosition anchor) {
	   super(type, relativePosition, spacing, anchor);
	   init();
   }

   private void init() {
      setEditable(true);
      xAxis = new LinearAxis(null);
      yAxis = new LinearAxis(null);
      updateAxisColor();
      super.setOnlyTranslateAnchor(false);
   }
   
   public void setColor(Color c) {
      super.setColor(c);
      updateAxisColor();
   }
   
   private void updateAxisColor() {
      xAxis.setColor(objCol);
      yAxis.setColor(objCol);
   }
   
   public void addChannel(ChartDataChannel channel) {
      channels.add(channel);
   }
   
   public void removeChannel(ChartDataChannel channel) {
      channels.remove(channel);
   }
   
   public void showBox(boolean b) {
      box = b;
   }
   
   public void paintShape(BufferedImageHolder bih) {
      // Dims the region starting at corner p0, with its width taken to p1 and its height taken to
      // p3, at a fixed level of 50.
      if (dimm > 0)
         dimm(p0x, p0y, p1x-p0x, p3y-p0y, dimm, bih);
      
      if (box)
         super.paintShape(bih);
      
      // The y label is reread from the current value mapping unit on each paint.
      yAxis.setLabel(getImageState().getCurrentValueMapping().getUnit());
      // Output ranges are set from the current corners before the channels are painted, so points
      // follow the box when it moves. y runs from p3y to p0y, reversed against x.
      xAxis.setOutputRange(p0x , p1x);
      yAxis.setOutputRange(p3y , p0y);
      
      xAxis.paint(bih, p3x, p3y, p2x, p2y, this);
      yAxis.paint(bih, p3x, p3y, p0x, p0y, this);
  
      // Channels are drawn last, over the axes, and keep their own colours.
      for (int i=0; i<channels.size(); i++)
         channels.get(i).paint(bih, xAxis, yAxis, this);
   }
}
