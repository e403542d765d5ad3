/*
 * Draws several line charts in one overlay box, each channel with its own x and y axis placed in a
 * cell of a ChartLayout. channels, xAxis and yAxis are parallel lists kept aligned by index
 * through addChannel and removeChannel. Both of these also regrid the layout to one column with
 * one row per channel. paintShape maps each cell's fractions onto the box corners, sets that axis
 * pair's output range, then paints the axes and the channel.
 */
package com.dordarex.jvision.overlay.chart;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.overlay.OverlayContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link OverlayContainer} that draws a layout of "independent" line charts.
 * Each {@link ChartDataChannel} comes with it's own axes and is drawn into
 * the layout entry defined by {@link ChartLayout}.
 * Coordinate (0,0) is in the left top corner. Optionally the area is dimmed.
 * 
 *
 */
public class MultiLineChart extends OverlayContainer {
   protected List<ChartAxis> xAxis;
   protected List<ChartAxis> yAxis;
   protected ChartLayout layout;
   List<ChartDataChannel> channels = new ArrayList<ChartDataChannel>();
   private int dimm = 50;
   private boolean box = true;
   
   
   public MultiLineChart(String type) {
	   this(type, 0.75, 0.75, 0.2, 0.2, AnnotationUnits.Display, AnchorPosition.TOPLEFT);
	   // The delegated constructor already ran setEditable and init. This line then switches to
	   // translate-only anchoring, and the next init makes a fresh layout and empty lists.
	   super.setOnlyTranslateAnchor(true);
	   init();
   }
   
   public MultiLineChart(String type, double x, double y, double w, double h, AnnotationUnits spacing) {
      super(type, x, y, w, h, spacing);
      setEditable(true);
      super.setOnlyTranslateAnchor(false);
      init();
   }
   
   public MultiLineChart(String type, double x, double y, double w, double h, AnnotationUnits spacing, AnchorPosition anchor) {
      super(type, x, y, w, h, spacing, anchor);
      setEditable(true);
      super.setOnlyTranslateAnchor(false);
      init();
   }

   private void init() {
      layout = new ChartLayout();
      xAxis = new ArrayList<ChartAxis>();
      yAxis = new ArrayList<ChartAxis>();
   }
   
   public void addChannel(ChartDataChannel channel, ChartAxis xa, ChartAxis ya) {
      channels.add(channel);
      xAxis.add(xa);
      yAxis.add(ya);
      layout.grid(1, channels.size());
   }
   
   public void removeChannel(ChartDataChannel channel) {
      // The channel must be present: indexOf gives -1 otherwise, and remove(-1) throws.
      int i = channels.indexOf(channel);
      channels.remove(i);
      xAxis.remove(i);
      yAxis.remove(i);
      layout.grid(1, channels.size());
   }
   
   public void dimmBackground(int i) {
      dimm = i;
   }
   
   public void showBox(boolean b) {
      box = b;
   }
   
   /**
    * A layout set here is replaced by the next addChannel or removeChannel. It must hold at least
    * one cell per channel, since getValues returns null beyond that.
    */
   public void setLayout(ChartLayout cl) {
      layout = cl;
   }
   
   public ChartAxis[] getXAxis() {
      return xAxis.toArray(new ChartAxis[xAxis.size()]);
   }
   
   public ChartAxis[] getYAxis() {
      return yAxis.toArray(new ChartAxis[yAxis.size()]);
   }
   
   public void paintShape(BufferedImageHolder bih) {
      if (dimm > 0)
         dimm(p0x, p0y, p1x-p0x, p3y-p0y, dimm, bih);
      
      if (box)
         super.paintShape(bih);
      
      for (int i=0; i<channels.size(); i++) {
         ChartAxis xa = xAxis.get(i);
         ChartAxis ya = yAxis.get(i);
         
         double[][] l = layout.getValues(i);
         // Take corners p0=(100,100), p1=(300,100), p2=(300,400), p3=(100,400) and the second of
         // two stacked cells. That gives l0=(100,250), l1x=300, l2=(300,400) and l3=(100,400), so
         // the x output is 100..300 and the y output is 400..250.
         int l0x = p0x + (int)((p1x - p0x) * l[0][0]);
         int l0y = p0y + (int)((p3y - p0y) * l[0][1]);
         int l1x = p0x + (int)((p1x - p0x) * l[1][0]);
         int l2x = p3x + (int)((p2x - p3x) * l[2][0]);
         int l2y = p1y + (int)((p2y - p1y) * l[2][1]);
         int l3x = p3x + (int)((p2x - p3x) * l[3][0]);
         int l3y = p1y + (int)((p2y - p1y) * l[3][1]);
         
         xa.setOutputRange(l0x , l1x);
         ya.setOutputRange(l3y, l0y);
         
         xa.paint(bih, l3x, l3y, l2x, l2y, this);
         ya.paint(bih, l3x, l3y, l0x, l0y, this);
     
         ChartDataChannel cdc = channels.get(i);
         // The layout colour overwrites any colour set on the channel.
         cdc.setColor(layout.getColor(i));
         cdc.paint(bih, xa, ya, this);
      }
   }
}
