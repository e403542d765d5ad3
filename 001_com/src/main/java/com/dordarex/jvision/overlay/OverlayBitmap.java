/*
 * Draws a 1-bit packed overlay bitmap onto a rendered image buffer, writing either int pixels or
 * bytes of a locked byte buffer. paint takes the view geometry from the inherited image state: the
 * row and column vectors give how far overlay coordinates move per screen row and per screen
 * pixel, and the visible origin places the overlay origin on screen. When those steps are small,
 * it samples the overlay once per screen pixel. Otherwise it maps each set overlay bit forward
 * onto the screen so that no bit is skipped. Label, provider UID and definition accessors wrap the
 * held BitmapOverlay.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.BitmapOverlayHolder;
import com.dordarex.jvision.info.IImageState;

import javax.vecmath.Vector2d;

public class OverlayBitmap extends AbstractImageOverlay {

  /**
   * All 32 bits set; this value is written into int pixel arrays at each screen pixel the overlay
   * covers.
   */
  protected static final int bmpc = 0xFFFFFFFF;
  /**
   * Byte counterpart of bmpc, written when the target buffer is a locked byte array.
   */
  protected static final byte bbmpc = (byte) 0xFF;

  /**
   * The overlay definition
   */
  protected final BitmapOverlay ovl;
  /**
   * Stored and returned as given; nothing else in this class reads it.
   */
  private String providerUID;

  /**
   * Ctor.
   * 
   * @param bo BitmapOverlay
   */
  public OverlayBitmap(final BitmapOverlay bo) {
    super(true);
    this.ovl = bo;
  }

  @Override
  public String getLayerLabel() {
    // A null label on the definition falls back to the inherited label.
    if (this.ovl.getLabel() == null) {
      return super.getLayerLabel();
    }
    return this.ovl.getLabel();
  }

  public void setProviderUID(String providerUID) {
    this.providerUID = providerUID;
  }

  public String getProviderUID() {
    return providerUID;
  }

  @Override
  public void setLayerLabel(final String label) {
    // Writes through to the held definition, so getOverlayDefinition and any other holder of the
    // same BitmapOverlay see the new label.
    this.ovl.setLabel(label);
  }

  public BitmapOverlay getOverlayDefinition() {
    return this.ovl;
  }

  /**
   * Rounds half up for non-negative values, so 2.5 becomes 3 and 2.4 becomes 2; negative values
   * truncate toward zero, so -0.7 becomes 0.
   */
  private int toInt(final double value) {
    return (int) (value + 0.5);
  }

  @Override
  public void paint(final BufferedImageHolder bi) {
    if (!isVisible()) {
      return;
    }
    Object dataO = bi.getImageArray();
    IImageState is = this.getImageState();
    final Vector2d nc = is.getNormalizedColumnVector();
    final Vector2d nr = is.getNormalizedRowVector();
    // try-with-resources closes the packed-bit holder whether painting ends normally or fails.
    try (BitmapOverlayHolder bits = this.ovl.getData().toPackedBits()) {
      final int xo = this.ovl.getOriginX();
      final int yo = this.ovl.getOriginY();
      final int mwidth = this.ovl.getColumns();
      final int mheight = this.ovl.getRows();
      int mw = mwidth;
      int i = 0, j = 0;

      int adr = 0;
      int wi = width;
      int hi = height;
      byte[] cbmp = bits.toBytes();
      // An empty bitmap is logged and nothing is drawn, leaving the image unchanged.
      if (cbmp.length == 0) {
        log.error("Bad Overlay");
        return;
      }
      double rowVectorX = is.getRowVectorX();
      double rowVectorY = is.getRowVectorY();
      double columVectorX = is.getColumVectorX();
      double columVectorY = is.getColumVectorY();

      if (dataO instanceof int[]) {
        float mul, rx, ry, cx, cy;
        float icx, icy, irx, iry, sx, sy, sox, soy, tlcx, tlcy, mpx, mpy;
        rx = (float) rowVectorX;
        ry = (float) rowVectorY;
        cx = (float) columVectorX;
        cy = (float) columVectorY;
        int[] data = (int[]) dataO;
        // Screen-driven sampling applies when either vector steps at most one overlay pixel per
        // screen pixel in both components. With larger steps, sampling could jump over set bits,
        // so the else branch iterates over overlay pixels instead.
        if ((Math.abs(cx) <= 1 && Math.abs(cy) <= 1)
            || (Math.abs(rx) <= 1 && Math.abs(ry) <= 1)) {
          // tlc is the overlay coordinate under the top-left screen pixel; for example, visible
          // origin (20,5) with overlay origin (10,4) gives (10,1).
          tlcx = (float) (is.getVisOriginX() - xo);
          tlcy = (float) (is.getVisOriginY() - yo);
          for (j = 0; j < hi; j++) {
            mpx = tlcx + rx * j;
            mpy = tlcy + ry * j;
            for (int x = 0; x < wi; x++) {
              // Bits are packed row-major with the least significant bit first, so address 13 is
              // byte 1, mask 1<<5.
              adr = toInt(mpx) + toInt(mpy) * mwidth;
              int adrIndex = adr >> 3;
              // x is kept inside [0, columns); rows are bounded only through the byte-index range
              // check.
              if ((adrIndex >= 0) && (adrIndex < cbmp.length) && (mpx >= 0)
                  && (mpx < mw) && ((cbmp[adrIndex] & (1 << (adr & 0x0007))) != 0)) {
                // set valid pixel in the color bitmap
                data[i] = bmpc;
              }
              i++;
              mpx = mpx + cx;
              mpy = mpy + cy;
            }
            // Adds the padding between the visible width and the buffer line length iline, so i
            // starts the next buffer row.
            i = i + bi.iline - bi.width;
          }
        } else {
          // mul is the product of the nonzero normalized vector components and is applied only to
          // irx and icy below.
          mul = 1;
          if (nc.x != 0) {
            mul *= nc.x;
          }
          if (nc.y != 0) {
            mul *= nc.y;
          }
          if (nr.x != 0) {
            mul *= nr.x;
          }
          if (nr.y != 0) {
            mul *= nr.y;
          }
          // The reciprocal of a zero component stays 0, so its term drops out of the mapping.
          icx = irx = icy = iry = 0;// invert the column and row vectors
          if (rowVectorX != 0) {
            irx = (float) (1 / rowVectorX);
          }
          if (rowVectorY != 0) {
            iry = (float) (1 / rowVectorY);
          }
          if (columVectorX != 0) {
            icx = (float) (1 / columVectorX);
          }
          if (columVectorY != 0) {
            icy = (float) (1 / columVectorY);
          }
          sx = (float) (xo - is.getVisOriginX());
          sy = (float) (yo - is.getVisOriginY());
          irx *= mul;
          icy *= mul;
          // Example for an axis-aligned 2x reduction: column vector (2,0), row vector (0,2) and
          // normalized vectors (1,0),(0,1) give mul 1, icx=iry=0.5 and irx=icy=0. Overlay origin
          // (10,4) with visible origin (0,0) then gives sox=5 and soy=2, so overlay bit (3,1)
          // lands at screen (7,3).
          sox = (sx * icx + sy * irx);
          soy = (sx * icy + sy * iry);
          int idx = 0;
          for (j = 0; j < mheight; j++) {
            for (i = 0; i < mwidth; i++) {
              // idx walks the packed bits in row-major order, one bit per overlay pixel.
              if ((cbmp[idx >> 3] & (1 << (idx & 0x0007))) != 0) {
                int ix = (int) (sox + i * icx + j * irx + 0.5f);
                int iy = (int) (soy + i * icy + j * iry + 0.5f);
                // Positions outside the visible area are dropped; the write uses wi as the buffer
                // row length.
                if (ix >= 0 && ix < wi && iy >= 0 && iy < hi) {
                  data[ix + iy * wi] = bmpc;
                }
              }
              idx++;
            }
          }
        }
      } else if (dataO instanceof byte[] && bi.locked) {
        float mul, rx, ry, cx, cy;
        float icx, icy, irx, iry, sx, sy, sox, soy, tlcx, tlcy, mpx, mpy;
        rx = (float) rowVectorX;
        ry = (float) rowVectorY;
        cx = (float) columVectorX;
        cy = (float) columVectorY;
        byte[] data = (byte[]) dataO;
        if ((Math.abs(cx) <= 1 && Math.abs(cy) <= 1)
            || (Math.abs(rx) <= 1 && Math.abs(ry) <= 1)) {
          tlcx = (float) (is.getVisOriginX() - xo);
          tlcy = (float) (is.getVisOriginY() - yo);
          // As in the int branch, i is advanced by the line padding after each screen row.
          for (j = 0; j < hi; j++) {
            mpx = tlcx + rx * j;
            mpy = tlcy + ry * j;
            for (int x = 0; x < wi; x++) {
              adr = toInt(mpx) + toInt(mpy) * mwidth;
              int adrIndex = adr >> 3;
              if ((adrIndex >= 0) && (adrIndex < cbmp.length) && (mpx >= 0)
                  && (mpx < mw) && ((cbmp[adrIndex] & (1 << (adr & 0x0007))) != 0)) {
                // set valid pixel in the color bitmap
                data[i] = bbmpc;
              }
              i++;
              mpx = mpx + cx;
              mpy = mpy + cy;
            }
            i = i + bi.iline - bi.width;
          }
        } else {
          mul = 1;
          if (nc.x != 0) {
            mul *= nc.x;
          }
          if (nc.y != 0) {
            mul *= nc.y;
          }
          if (nr.x != 0) {
            mul *= nr.x;
          }
          if (nr.y != 0) {
            mul *= nr.y;
          }
          icx = irx = icy = iry = 0;// invert the column and row vectors
          if (rowVectorX != 0) {
            irx = (float) (1 / rowVectorX);
          }
          if (rowVectorY != 0) {
            iry = (float) (1 / rowVectorY);
          }
          if (columVectorX != 0) {
            icx = (float) (1 / columVectorX);
          }
          if (columVectorY != 0) {
            icy = (float) (1 / columVectorY);
          }
          sx = (float) (xo - is.getVisOriginX());
          sy = (float) (yo - is.getVisOriginY());
          irx *= mul;
          icy *= mul;
          sox = (sx * icx + sy * irx);
          soy = (sx * icy + sy * iry);
          int idx = 0;
          for (j = 0; j < mheight; j++) {
            for (i = 0; i < mwidth; i++) {
              if ((cbmp[idx >> 3] & (1 << (idx & 0x0007))) != 0) {
                int ix = (int) (sox + i * icx + j * irx + 0.5f);
                int iy = (int) (soy + i * icy + j * iry + 0.5f);
                if (ix >= 0 && ix < wi && iy >= 0 && iy < hi) {
                  data[ix + iy * wi] = bbmpc;
                }
              }
              idx++;
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure logs the overlay geometry and view state, then deactivates this overlay
      // through setActive(false).
      log.error("OverlayBitmap: There is a problem with the Overlay", e);
      log.error("ovl.getOriginX() = " + this.ovl.getOriginX());
      log.error("ovl.getOriginY() = " + this.ovl.getOriginY());
      log.error("ovl.getColumns() = " + this.ovl.getColumns());
      log.error("ovl.getRows() = " + this.ovl.getRows());
      log.error("ovl.getData() = " + this.ovl.getData());
      log.error("dataO = " + dataO);
      log.error("nc " + nc.x + " " + nc.y + " - nr " + nr.x + " " + nr.y
          + " - vo " + is.getVisOriginX() + " " + is.getVisOriginY());
      setActive(false);
    }
  }
}
