package com.renvorio.pacs.base.swing.busylabel.plaf;

import com.renvorio.pacs.base.swing.busylabel.BusyPainter;

import java.awt.Dimension;

/**
 * A look and feel specific source of the busy painter and of the delay before the busy state
 * shows.
 */
public interface BusyLabelUI
{

  /**
   * Provide a painter.
   * 
   * @param size
   *          the desired size of the painter. A value of null will
   *          return a plaf specific default size.
   * @return a painter which is to draw the custom image for the plaf
   */
  public BusyPainter getBusyPainter ( Dimension size );

  /**
   * @return the delay after the l&f will be visible as busy
   */
  public int getDelay();
}
