/*
 * Paints a translation handle with a black outline: a black rectangle and four black wedges are
 * drawn one pixel outside the shape, then the base handle is painted on top.
 */
package com.dordarex.jvision.overlay;

import java.awt.Color;
import java.awt.Graphics;

public class OutlinedTranslationHandle extends TranslationHandle
{
  public OutlinedTranslationHandle(final int x, final int y)
  {
    super(x, y);
  }

  /**
   * Paints the figure of this handle.
   */
  @Override
public void paint(Graphics g)
  {
    // The caller's color is saved and put back before the base paint, so the black does not leak
    // into later drawing.
    Color tmpColor = g.getColor();
    g.setColor(Color.black);
    g.drawRect(x - THD4 - 1, y - THD4 - 1, THD3 + 1, THD3 + 1);
    for (int i = 0; i <= THD4 + 1; i++)
    {
      g.drawLine(x - THD2 + i - 1, y - i, x - THD2 + i - 1, y + i);
      g.drawLine(x + THD2 - i + 1, y - i, x + THD2 - i + 1, y + i);
      g.drawLine(x - i, y - THD2 + i - 1, x + i, y - THD2 + i - 1);
      g.drawLine(x - i, y + THD2 - i + 1, x + i, y + THD2 - i + 1);
    }
    g.setColor(tmpColor);
    super.paint(g);
  }
}
