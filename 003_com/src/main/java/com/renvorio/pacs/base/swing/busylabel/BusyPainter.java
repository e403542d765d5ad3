package com.renvorio.pacs.base.swing.busylabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * Paints the busy indicator: points on a circle, of which the one of the current frame and a
 * trail behind it are highlighted. A negative frame paints all points in the base color.
 */
public class BusyPainter implements Painter<Object>
{

  private static final int POINTS = 8;

  private static final int TRAIL_LENGTH = 4;

  private final int size;

  private Color baseColor = Color.LIGHT_GRAY;

  private Color highlightColor = Color.DARK_GRAY;

  /**
   * @param size
   *          width and height of the painted area in pixels
   */
  public BusyPainter(int size)
  {
    this.size = size;
  }

  public Dimension getSize()
  {
    return new Dimension(size, size);
  }

  public int getPoints()
  {
    return POINTS;
  }

  public void setBaseColor(Color baseColor)
  {
    this.baseColor = baseColor;
  }

  public void setHighlightColor(Color highlightColor)
  {
    this.highlightColor = highlightColor;
  }

  @Override
  public void paint(Graphics2D g, Object object, int t, int fps)
  {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The dot diameter is a fifth of the size but never below 2 pixels; a size of 30 gives 6.
    double pointSize = Math.max(2.0, size / 5.0);
    // Keeps the dots inside the area: size 30 and dot 6 give radius 12 around a center at 15.
    double radius = (size - pointSize) / 2.0;
    double center = size / 2.0;
    for (int i = 0; i < POINTS; i++)
    {
      // The -π/2 puts point 0 at the top; with y pointing down, a growing i runs clockwise on
      // screen.
      double angle = 2 * Math.PI * i / POINTS - Math.PI / 2;
      double x = center + radius * Math.cos(angle) - pointSize / 2;
      double y = center + radius * Math.sin(angle) - pointSize / 2;
      g.setColor(getColor(i, t));
      g.fill(new Ellipse2D.Double(x, y, pointSize, pointSize));
    }
  }

  /**
   * The point of the frame has the highlight color, the points behind it fade to the base color.
   */
  private Color getColor(int point, int frame)
  {
    if (frame < 0)
    {
      return baseColor;
    }
    // Adding POINTS keeps the value non-negative. For example, frame 1 and point 7 give (1 - 7 +
    // 8) % 8 = 2 steps behind.
    int behind = ((frame % POINTS) - point + POINTS) % POINTS;
    if (behind >= TRAIL_LENGTH)
    {
      return baseColor;
    }
    // f is 0 at the head and 0.75 at the last trail point, so the trail never fully reaches the
    // base color.
    float f = (float) behind / TRAIL_LENGTH;
    return new Color(
        Math.round(highlightColor.getRed() + (baseColor.getRed() - highlightColor.getRed()) * f),
        Math.round(highlightColor.getGreen() + (baseColor.getGreen() - highlightColor.getGreen()) * f),
        Math.round(highlightColor.getBlue() + (baseColor.getBlue() - highlightColor.getBlue()) * f));
  }
}
