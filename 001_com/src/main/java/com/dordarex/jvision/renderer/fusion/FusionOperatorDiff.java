/*
 * Combines two images into d by taking, pixel by pixel, the absolute difference of the two source
 * samples, for 8-bit, 16-bit and packed RGB data. Each fuse overload chooses the source layout
 * from src1.length alone. When it is shorter than d, both sources are read as a compact block at
 * y*width + x. Otherwise they are read at the same ofs + y*line + x position that is written in d.
 * Overloads taking rgb and lutOffset turn the difference into a packed colour by table lookup
 * instead of storing it, and one shared object, INSTANCE, is built through the private constructor
 * and registered by FusionOperatorFactory.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

public class FusionOperatorDiff extends FusionOperator {

  public static final FusionOperatorDiff INSTANCE = new FusionOperatorDiff();

  private FusionOperatorDiff() {
    // Display name and tooltip come from the Messages keys; the middle argument is passed as null.
    super(Messages.getString("FUSION_OPERATOR_DIFF"), null, //$NON-NLS-1$
        Messages.getString("FUSION_OPERATOR_DIFF_TOOLTIP")); //$NON-NLS-1$
  }

  /**
   * Each stored value is |src1 - src2| taken over unsigned samples, so it lies in 0..65535 and
   * needs no clamping.
   */
  public void fuse(short[] src1, short[] src2, short[] d, int width,
      int height, int ofs, int line, int maxData, IImageState ist1,
      IImageState ist2) {
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        // Only the destination row uses ofs and line; the compact source row starts at y*width.
        int so = y * width;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          // Masking with 0xFFFF reads each short as unsigned, e.g. a stored -32768 becomes 32768.
          int v = (src1[so + x] & 0xFFFF) - (src2[so + x] & 0xFFFF);
          // The sign is removed before the cast back to short, so e.g. 40000 - 0 keeps the
          // unsigned value 40000.
          if (v < 0)
            v = -v;
          d[o + x] = (short) v;
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int v = (src1[o + x] & 0xFFFF) - (src2[o + x] & 0xFFFF);
          if (v < 0)
            v = -v;
          d[o + x] = (short) v;
        }
      }
    }
  }

  /**
   * The difference indexes rgb directly at lutOffset + v with no masking, so e.g. samples 300 and
   * 100 with lutOffset 1024 read rgb[1224], and a full-range difference reaches lutOffset + 65535.
   */
  public void fuse(short[] src1, short[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData,
      IImageState ist1, IImageState ist2) {

    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int so = y * width;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int v = (src1[so + x] & 0xFFFF) - (src2[so + x] & 0xFFFF);
          if (v < 0) {
            v = -v;
          }
          d[o + x] = rgb[v + lutOffset];
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int v = (src1[o + x] & 0xFFFF) - (src2[o + x] & 0xFFFF);
          if (v < 0) {
            v = -v;
          }
          d[o + x] = rgb[v + lutOffset];
        }
      }
    }
  }

  /**
   * Byte variant: the difference lies in 0..255 and the cast keeps its low 8 bits, e.g. 200 - 10
   * stores a byte whose unsigned value is 190.
   */
  public void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    int intSrc1;
    int intSrc2;
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int result;
        int so = y * width;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          intSrc1 = src1[so + x] & 0xFF;
          intSrc2 = src2[so + x] & 0xFF;
          result = intSrc1 - intSrc2;
          if (result < 0)
            result = -result;

          d[o + x] = (byte) result;
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int result;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          intSrc1 = src1[o + x] & 0xFF;
          intSrc2 = src2[o + x] & 0xFF;
          result = intSrc1 - intSrc2;
          if (result < 0)
            result = -result;

          d[o + x] = (byte) result;
        }
      }
    }
  }

  /**
   * Differences of unsigned bytes are 0..255, so rgb is read only from lutOffset to lutOffset +
   * 255.
   */
  public void fuse(byte[] src1, byte[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData,
      IImageState ist1, IImageState ist2) {

    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          int v = (src1[so + x] & 0xFF) - (src2[so + x] & 0xFF);
          if (v < 0) {
            v = -v;
          }
          d[o + x] = rgb[v + lutOffset];
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int v = (src1[o + x] & 0xFF) - (src2[o + x] & 0xFF);
          if (v < 0) {
            v = -v;
          }
          d[o + x] = rgb[v + lutOffset];
        }
      }
    }
  }

  /**
   * Each of the three low bytes of a packed pixel is differenced separately; the top byte of both
   * sources is ignored and the result's top byte is 0. E.g. 0x00102030 against 0x00302010 gives
   * channels 0x20, 0 and 0x20, stored as 0x00200020.
   */
  public void fuse(int[] src1, int[] src2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {

    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          int c1 = (src1[so + x] & 0xFF) - (src2[so + x] & 0xFF);
          // Middle and upper channels are masked before shifting, so the sign bit of the int never
          // enters the arithmetic.
          int c2 = ((src1[so + x] & 0xFF00) >> 8)
              - ((src2[so + x] & 0xFF00) >> 8);
          int c3 = ((src1[so + x] & 0xFF0000) >> 16)
              - ((src2[so + x] & 0xFF0000) >> 16);
          // Each channel takes the absolute value; e.g. 10 - 30 gives 20.
          if (c1 < 0)
            c1 = -c1;
          if (c2 < 0)
            c2 = -c2;
          if (c3 < 0)
            c3 = -c3;
          d[o + x] = (c1) | (c2 << 8) | (c3 << 16);
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int c1 = (src1[o + x] & 0xFF) - (src2[o + x] & 0xFF);
          int c2 = ((src1[o + x] & 0xFF00) >> 8)
              - ((src2[o + x] & 0xFF00) >> 8);
          int c3 = ((src1[o + x] & 0xFF0000) >> 16)
              - ((src2[o + x] & 0xFF0000) >> 16);
          if (c1 < 0)
            c1 = -c1;
          if (c2 < 0)
            c2 = -c2;
          if (c3 < 0)
            c3 = -c3;
          d[o + x] = (c1) | (c2 << 8) | (c3 << 16);
        }
      }
    }
  }

  protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("fusion mode TODO"); //$NON-NLS-1$
  }

  protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    int v1, v2, r1, r2, g1, g2, b1, b2, rFinal, gFinal, bFinal;

    // Runs only when both sources and d have the same length; otherwise d is left untouched.
    // Sources share the destination layout and are read at ofs + y*line.
    if (src1.length == d.length && d.length == src2.length) {
      for (int y = 0; y < height; y++) {
        int so = ofs + y * line;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          // Each short is added to its offset as a signed value and the sum is masked to 16 bits,
          // so e.g. sample -1 with lutOffset1 1 reads rgb1[0].
          v1 = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
          v2 = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];

          // Channels stay at their original bit positions, so their absolute differences fit the
          // same bits and OR back into one colour; the top byte of both colours is dropped.
          r1 = (v1 & 0xff0000);
          r2 = (v2 & 0xff0000);
          rFinal = r1 - r2;
          // E.g. r1 0x100000 and r2 0x300000 give 0x200000.
          if (rFinal < 0)
            rFinal = r2 - r1;

          g1 = (v1 & 0xff00);
          g2 = (v2 & 0xff00);
          gFinal = g1 - g2;
          if (gFinal < 0)
            gFinal = g2 - g1;

          b1 = (v1 & 0xff);
          b2 = (v2 & 0xff);
          bFinal = b1 - b2;
          if (bFinal < 0)
            bFinal = b2 - b1;

          d[o + x] = rFinal | gFinal | bFinal;
        }
      }
    }
  }

  protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, short[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("fusion mode TODO"); //$NON-NLS-1$
  }

  protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, byte[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("fusion mode TODO"); //$NON-NLS-1$
  }
}
