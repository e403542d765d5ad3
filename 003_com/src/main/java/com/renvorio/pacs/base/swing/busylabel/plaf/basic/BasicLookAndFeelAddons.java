package com.renvorio.pacs.base.swing.busylabel.plaf.basic;

import com.renvorio.pacs.base.swing.busylabel.BusyPainter;
import com.renvorio.pacs.base.swing.busylabel.LookAndFeelAddons;

import java.awt.Dimension;

/**
 * The addons every look and feel starts from: a busy painter of the requested size (26 pixels by
 * default) that moves every 100 ms.
 */
public class BasicLookAndFeelAddons extends LookAndFeelAddons
{

  /**
   * Side in pixels used when no size is requested.
   */
  private static final int DEFAULT_SIZE = 26;

  private static final int DELAY = 100;

  @Override
  public BusyPainter getBusyPainter(Dimension size)
  {
    // The painter is square, so it takes the smaller side: 40 by 30 gives 30.
    return new BusyPainter(size == null ? DEFAULT_SIZE : Math.min(size.width, size.height));
  }

  @Override
  public int getDelay()
  {
    return DELAY;
  }
}
