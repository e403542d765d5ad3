/*
 * Lays out a fixed table of hot regions over a 3D view. It computes each region's rectangle from
 * the view size and passes it to setHRBounds by the region's name. relayout picks one of two
 * schemes: inside, where regions are sized as fractions of the view, or outside, where most
 * regions take the fixed size that vis reports. Slots of hrslyt are addressed by the index
 * constants below, and empty slots are skipped. The slice-navigation flag changes only the inside
 * scheme, so it takes effect at the next relayout call.
 */
package com.dordarex.jvision.vis;

import com.dordarex.gui.controls.hotregion.HotRegion;

public class VisHRSetDefault3D extends VisHRSet {
  
  /**
   * Indices into hrslyt are not contiguous: LEFT_3, RIGHT_3, RIGHT_4 and BOTTOM_RIGHT use 15 to
   * 18, and indices 9 to 14 are not named here.
   */
  public static final int TOP_LEFT     = 0;
  public static final int TOP_CENTER   = 1;
  public static final int TOP_RIGHT    = 2;
  public static final int LEFT_1       = 3; // top
  public static final int LEFT_2       = 4; // middle
  public static final int LEFT_3       = 15; // bottom
  public static final int CENTER_CENTER = 5;
  public static final int CENTER_BOTTOM = 6;
  public static final int RIGHT_1       = 7; // top
  public static final int RIGHT_2       = 8; // middle
  public static final int RIGHT_3       = 16; // bottom
  public static final int RIGHT_4       = 17;
  public static final int BOTTOM_RIGHT = 18;




  private final String type;
  /**
   * Read only by relayoutHotRegionsInside, where it shrinks the top-corner and left-column regions
   * and moves TOP_CENTER; setting it does not trigger a relayout by itself.
   */
  private boolean isSliceNavigationWithLeftMouseButtonEnabled;


  /** Creates new VisHRSetDefault3D */
  public VisHRSetDefault3D(Vis2 vis, String type) {
    super(vis);
    this.type = type;

    // Sized so that index 18, the largest constant, fits; slots start null, and each relayout
    // method skips null slots.
    hrslyt = new HotRegion[19];
  }


  protected void createHRs() {
  }


  public final void setSliceNavigationWithLeftMouseButtonEnabled(boolean enabled) {
    isSliceNavigationWithLeftMouseButtonEnabled = enabled;
  }


  public String getType() { return type; }


  public void relayout(int w, int h, boolean hotRegionsInside) {
    if (hotRegionsInside)
      relayoutHotRegionsInside(w, h);
    else
      relayoutHotRegionsOutside(w, h);
  }


  protected void relayoutHotRegionsInside(int w, int h) {
    // One pixel is taken from each edge and x, y start at 1, so regions sit inside a one-pixel
    // border; the view is then split in thirds and sixths. Example: w=h=302 gives w=h=300,
    // w1=h1=100, w2=h2=50.
    w -= 2;
    h -= 2;
    int x = 1;
    int y = 1;

    int w1 = w/3;
    int h1 = h/3;

    int w2 = w1/2;
    int h2 = h1/2;

    int top_w = w1;
    int top_h = h1;
    int left_w = w2;
    // With the flag set, the example gives top_w=top_h=50 and left_w=25 instead of 100, 100 and
    // 50.
    if (isSliceNavigationWithLeftMouseButtonEnabled) {
      top_w = w2;
      top_h = h2;
      left_w = w2/2;
    }
    // The bottom row uses eighths of the width: 300/8 gives 37, so six cells cover 222 pixels
    // starting at x=1.
    int bottom_w = w/8;

    if (hrslyt[TOP_LEFT] != null)    setHRBounds(hrslyt[TOP_LEFT].getName(),    x + 0,           y + 0,           top_w,  top_h);
    if (hrslyt[TOP_CENTER] != null) 
      if (isSliceNavigationWithLeftMouseButtonEnabled) {
        // A narrow strip near the middle: x = 150 - 50*3/8 = 150 - 18 = 132, with width left_w
        // (25) and height h2/2 (25).
        setHRBounds(hrslyt[TOP_CENTER].getName(), w/2 - w2*3/8, y, left_w, h2/2);
      } else {
        setHRBounds(hrslyt[TOP_CENTER].getName(), x + w1,        y + 0,           w1,     h1);
      }
    // TOP_RIGHT takes its height from h2 in both modes; only its width follows top_w.
    if (hrslyt[TOP_RIGHT] != null)   setHRBounds(hrslyt[TOP_RIGHT].getName(),   x + w-top_w,     y + 0,           top_w,  h2);

    if (hrslyt[CENTER_CENTER] != null) setHRBounds(hrslyt[CENTER_CENTER].getName(), x + w1,           y + h1,          w1,     h1);
    if (hrslyt[CENTER_BOTTOM] != null) setHRBounds(hrslyt[CENTER_BOTTOM].getName(), x + w1+w2/2,        y + h1+h1,          w2,     h2);
    if (hrslyt[BOTTOM_RIGHT] != null)  setHRBounds(hrslyt[BOTTOM_RIGHT].getName(),  w-w2,              y + h-h1,           w2,     h2);

    if (hrslyt[LEFT_1] != null)      setHRBounds(hrslyt[LEFT_1].getName(),      x + 0,           y + h1,          left_w,  h2);
    if (hrslyt[LEFT_2] != null)      setHRBounds(hrslyt[LEFT_2].getName(),      x + 0,           y + h1+h2,       left_w,  h2);
    if (hrslyt[LEFT_3] != null)      setHRBounds(hrslyt[LEFT_3].getName(),      x + 0,           y + h1+2*h2,     left_w,  h2);
    // The right column starts at x = 1+100+100+50 = 251 in the example; RIGHT_1 to RIGHT_3 step
    // down by thirds of h1 (33, 66) with height h1/4 (25).
    if (hrslyt[RIGHT_1] != null)     setHRBounds(hrslyt[RIGHT_1].getName(),     x + w1+w1+w2,       y + h1,          w2,     h1/4);
    if (hrslyt[RIGHT_2] != null)     setHRBounds(hrslyt[RIGHT_2].getName(),     x + w1+w1+w2,       y + h1+h1/3,         w2,     h1/4);
    if (hrslyt[RIGHT_3] != null)     setHRBounds(hrslyt[RIGHT_3].getName(),     x + w1+w1+w2,       y + h1+2*h1/3,         w2,     h1/4);
    if (hrslyt[RIGHT_4] != null)      setHRBounds(hrslyt[RIGHT_4].getName(),     x + w1+w1+w2,       y + h2,          w2,     h2);

    // Bottom cells use y = h-h2 with no y offset added, which is 250 in the example.
    if (hrslyt[B1] != null)      setHRBounds(hrslyt[B1].getName(),      x + bottom_w*0,                 h-h2,        bottom_w,  h2);
    if (hrslyt[B2] != null)     setHRBounds(hrslyt[B2].getName(),     x + bottom_w*1,                 h-h2,        bottom_w,  h2);
    if (hrslyt[B3] != null)     setHRBounds(hrslyt[B3].getName(),     x + bottom_w*2,                 h-h2,        bottom_w,  h2);
    if (hrslyt[B4] != null)     setHRBounds(hrslyt[B4].getName(),     x + bottom_w*3,                 h-h2,        bottom_w,  h2);
    if (hrslyt[B5] != null)     setHRBounds(hrslyt[B5].getName(),     x + bottom_w*4,                 h-h2,        bottom_w,  h2);
    if (hrslyt[B6] != null)     setHRBounds(hrslyt[B6].getName(),     x + bottom_w*5,                 h-h2,        bottom_w,  h2);
  }


  protected void relayoutHotRegionsOutside(int w, int h) {
    w -= 2;
    h -= 2;
    int x = 1;
    int y = 1;

    // In outside mode, most regions take the fixed size from vis, less one pixel, instead of a
    // share of the view. Example: w=h=402 and hrW=hrH=41 give w=h=400, hrW=hrH=40, hrW2=20,
    // h2=200.
    int hrW = vis.getHROutsideWidth();
    int hrH = vis.getHROutsideHeight();

    --hrW;
    --hrH;

    int hrW2 = hrW / 2;
    int hrH2 = hrH / 2;
    int w2 = w / 2;
    int h2 = h / 2;

    int h1 = h/3;
    // w1 is a sixth of the width, 66 in the example; it is used for the six bottom cells and the
    // two center regions placed in the top row.
    int w1 = w/6;

    if (hrslyt[TOP_LEFT] != null) setHRBounds(hrslyt[TOP_LEFT].getName(), x + 0, y + 0, hrW, hrH);
    if (hrslyt[TOP_CENTER] != null) setHRBounds(hrslyt[TOP_CENTER].getName(), x + w2-hrW2, y + 0, hrW, hrH);
    if (hrslyt[TOP_RIGHT] != null) setHRBounds(hrslyt[TOP_RIGHT].getName(), x + w-hrW, y + 0, hrW, hrH);

    // Left and right columns are placed around the vertical middle: in the example LEFT_1 spans y
    // 141 to 181, LEFT_2 spans 221 to 261 and LEFT_3 spans 281 to 321, leaving gaps of 40 and 20
    // pixels.
    if (hrslyt[LEFT_1] != null) setHRBounds(hrslyt[LEFT_1].getName(), x + 0,     y + h2-hrH-hrH2,   hrW, hrH);
    if (hrslyt[LEFT_2] != null) setHRBounds(hrslyt[LEFT_2].getName(), x + 0,     y + h2+hrH2,   hrW, hrH);
    if (hrslyt[LEFT_3] != null) setHRBounds(hrslyt[LEFT_3].getName(), x + 0,     y + h2+hrH+2*hrH2,   hrW, hrH);
    // RIGHT_1 to RIGHT_3 sit one region width in from the right edge (x=321 in the example),
    // leaving the edge column for RIGHT_4 (x=361, y=1+h2/2=101).
    if (hrslyt[RIGHT_1] != null) setHRBounds(hrslyt[RIGHT_1].getName(), x + w-hrW-hrW,     y + h2-hrH-hrH2,   hrW, hrH);
    if (hrslyt[RIGHT_2] != null) setHRBounds(hrslyt[RIGHT_2].getName(), x + w-hrW-hrW,     y + h2+hrH2,   hrW, hrH);
    if (hrslyt[RIGHT_3] != null) setHRBounds(hrslyt[RIGHT_3].getName(), x + w-hrW-hrW,     y + h2+hrH+2*hrH2,   hrW, hrH);
    if (hrslyt[RIGHT_4] != null) setHRBounds(hrslyt[RIGHT_4].getName(), x + w-hrW,     y + h2/2,   hrW, hrH);
    
    // Both center regions go in the top row here, at the second and fifth sixth of the width, not
    // in the middle of the view.
    if (hrslyt[CENTER_CENTER] != null) setHRBounds(hrslyt[CENTER_CENTER].getName(), x + w1*1, y, w1, hrH);
    if (hrslyt[CENTER_BOTTOM] != null) setHRBounds(hrslyt[CENTER_BOTTOM].getName(), x + w1*4, y, w1, hrH);
    
    if (hrslyt[BOTTOM_RIGHT] != null) setHRBounds(hrslyt[BOTTOM_RIGHT].getName(), x + w-hrW, y + h-h1, hrW, hrH);
    
    // Six bottom cells of width w1 run along the lower edge, at y = 1+400-40 = 361 in the example.
    if (hrslyt[B1] != null) setHRBounds(hrslyt[B1].getName(), x + w1*0, y + h-hrH, w1, hrH);
    if (hrslyt[B2] != null) setHRBounds(hrslyt[B2].getName(), x + w1*1, y + h-hrH, w1, hrH);
    if (hrslyt[B3] != null) setHRBounds(hrslyt[B3].getName(), x + w1*2, y + h-hrH, w1, hrH);
    if (hrslyt[B4] != null) setHRBounds(hrslyt[B4].getName(), x + w1*3, y + h-hrH, w1, hrH);
    if (hrslyt[B5] != null) setHRBounds(hrslyt[B5].getName(), x + w1*4, y + h-hrH, w1, hrH);
    if (hrslyt[B6] != null) setHRBounds(hrslyt[B6].getName(), x + w1*5, y + h-hrH, w1, hrH);
  }


  /**
   * Returns the field itself, so changes a caller makes to its slots take part in the next
   * relayout.
   */
  public HotRegion[] getHotRegionsLyt() {
    return hrslyt;
  }

}
