package com.renvorio.pacs.base.swing.busylabel;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Reads values of the look and feel defaults.
 */
public class UIManagerExt
{

  private UIManagerExt()
  {
  }

  /**
   * @return the color of the key in the look and feel defaults, null if there is none
   */
  public static Color getColor(Object key)
  {
    // Also null when the key's value is not a Color.
    return UIManager.getColor(key);
  }
}
