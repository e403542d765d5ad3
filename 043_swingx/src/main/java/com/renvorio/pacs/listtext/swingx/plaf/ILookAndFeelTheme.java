package com.renvorio.pacs.listtext.swingx.plaf;

import java.awt.Color;

import javax.swing.LookAndFeel;

/**
 * Interface that all theme classes have to implement.
 *
 * @param <T> the type of the LookAndFeel on which this theme can be applied
 */
public interface ILookAndFeelTheme<T extends LookAndFeel> {

  /**
   * @return the unique id of this theme. This id should not be localized.
   */
  public String getID();

  /**
   * Init the specified {@link LookAndFeel} with this theme.
   * 
   * @param laf the {@link LookAndFeel} to init
   */
  public void init(T laf);

  /**
   * @return the white color in the theme
   */
  public Color getWhite();

  /**
   * @return the black color in the theme
   */
  public Color getBlack();

  /**
   * @return the color of non-primary standard controls
   */
  public Color getControl();

}
