package com.renvorio.pacs.base.swing.busylabel;

import java.awt.Color;

/**
 * Color helpers.
 */
public class ColorUtil
{

  private ColorUtil()
  {
  }

  /**
   * @return the color as HTML text, e.g. "#1a2b3c"
   */
  public static String toHexString(Color color)
  {
    // Alpha is dropped; each channel gives two lowercase hex digits.
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()); //$NON-NLS-1$
  }
}
