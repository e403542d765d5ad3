/*
 * Lays out the Vis2 children of a display container as a grid of equal cells, cols by rows, with
 * both counts bounded to 1..8 and taken from configuration when the object is built.
 * layoutContainer divides the area inside a 1-pixel inset by the grid size and shifts the grid by
 * half the leftover pixels to centre it.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Container;

public class LytDisplayVariable extends LytDisplay {

  private static final int DEFAULT_COLS = (int) Config.impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols.get();
  private static final int DEFAULT_ROWS = (int) Config.impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows.get();
  
  public LytDisplayVariable() {
    minCols = 1;
    maxCols = 8;
    minRows = 1;
    maxRows = 8;
    
    setCols(DEFAULT_COLS);
    setRows(DEFAULT_ROWS);
  }

  @Override
  public void layoutContainer(Container parent) {
    if (parent == null)
      return;
    Vis2[] vis = getVis(parent);
    if (vis.length == 0)
      return;
    int width = parent.getBounds().width;
    int height = parent.getBounds().height;
    Vis2 v;
    int x, y, startX;

  // variable Daten
  int displayInsetX = 1;
  int displayInsetY = 1;

  int visWidth = ((width - 2 * displayInsetX) / cols);
  int visHeight = ( (height - 2 * displayInsetY) / rows);

  // x,y Startwert
  x = displayInsetX;
  y = displayInsetY;
  // rest
  int diffX = ( (x + (width - 2 * displayInsetX)) - (visWidth * cols));
  // diffX and diffY hold the inset plus the division remainder; e.g. width 803, cols 4: visWidth
  // is 801 / 4 = 200, diffX is 802 - 800 = 2, so x starts at 1 + 1 = 2.
  int diffY = ( (y + (height - 2 * displayInsetY)) - (visHeight * rows));
  // halber rest addieren -> zentriert
  x += diffX / 2;
  y += diffY / 2;
  startX = x;
  int i = 0;
    // Cells are filled row by row in child order; with fewer Vis2 objects than rows*cols the loop
    // stops at the first missing one and leaves a warning.
    try {

      for (int row = 0; row < rows; row++) {
        x = startX;
        for (int col = 0; col < cols; col++) {
          v = vis[i];
          v.setBounds(x, y, visWidth, visHeight);
          x += visWidth;
          i++;
        }
        y += visHeight;
      }

    } // end try
    catch (ArrayIndexOutOfBoundsException e) {
      log.warn("Seems there are not enough Vis objects for filling "+rows+"/"+cols+" rows/columns.");
    }
  }

    @Override
    public MainLayoutType getMainLayoutType() {
        return MainLayoutType.variable;
    }
}
