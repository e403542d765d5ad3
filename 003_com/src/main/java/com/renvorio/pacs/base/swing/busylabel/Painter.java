package com.renvorio.pacs.base.swing.busylabel;

import java.awt.Graphics2D;

/**
 * Painter provides a generic paint method so that graphical objects can be
 * painted in a common way.
 * 
 * @param <T>
 *          the object to be painted.
 * @see BusyPainter
 * 
 */
public interface Painter<T>
{

  /**
   * Paint the given object into graphics. The coordinates are relative to the
   * coordinates of the graphics. The origin (x=0,y=0) is the upper left corner.
   * 
   * @param g
   *          a graphic to draw into
   * @param object
   *          the object to draw
   * @param t
   *          current frame of the animation
   * @param fps
   *          frames per second of the animation.
   */
  public void paint(Graphics2D g, T object, int t, int fps);
}
