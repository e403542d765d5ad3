/*
 * Static helper that paints a polygon from screen coordinates on behalf of a presentation object.
 * Solid shapes get a half-transparent fill plus an outline in the solid outline colour; other
 * shapes get a closed outline, optionally bordered in black.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

import java.awt.AlphaComposite;
import java.awt.Color;

class PolygonPainter {

  private PolygonPainter() {
  }

  static void paintShape(BufferedImageHolder bi, PresentationObject po, int[] xc, int[] yc, boolean isSolid) {
    if (isSolid) {
      if (bi.graphics.getComposite() instanceof AlphaComposite) {
        bi.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      }
      bi.graphics.fillPolygon(xc, yc, xc.length);
      Color save = bi.graphics.getColor();
      bi.graphics.setColor(PresentationObject.solidOutlineColor);
      bi.graphics.drawPolygon(xc, yc, xc.length);
      bi.graphics.setColor(save);
      bi.graphics.setPaintMode();
    }
    else {
      if (po.isUseOutlineFont()) {
        bi.graphics.setColor(Color.black);
        // The black border covers only consecutive points, not the closing edge that drawPolygon
        // adds.
        for (int i = 1; i < xc.length; i++) {
          if (xc[i] != xc[i - 1] && (Math.abs(yc[i] - yc[i - 1]) / Math.abs(xc[i] - xc[i - 1])) < 1) {
            bi.graphics.drawLine(xc[i - 1], yc[i - 1] - 1, xc[i], yc[i] - 1);
            bi.graphics.drawLine(xc[i - 1], yc[i - 1] + 1, xc[i], yc[i] + 1);
          }
          else {
            bi.graphics.drawLine(xc[i - 1] - 1, yc[i - 1], xc[i] - 1, yc[i]);
            bi.graphics.drawLine(xc[i - 1] + 1, yc[i - 1], xc[i] + 1, yc[i]);
          }
        }
        bi.graphics.setColor(po.objCol);
      }
      bi.graphics.drawPolygon(xc, yc, xc.length);
    }
  }
}
