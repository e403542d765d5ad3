/*
 * Combines two images into d by keeping, at each pixel, the larger of the two sources. Bytes and
 * shorts are compared as unsigned values, packed RGB pixels by the sum of their squared channels,
 * and the two-table short path takes the larger value of each colour channel after lookup. Each
 * fuse overload picks its source layout from src1.length: shorter than d means compact rows at
 * y*width, otherwise both sources share d's ofs + y*line indexing. In the fuse overloads a tie
 * picks src2, and INSTANCE is the one object the private constructor yields.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

public class FusionOperatorMax extends FusionOperator {

  public static final FusionOperatorMax INSTANCE = new FusionOperatorMax();

  private FusionOperatorMax() {
    super(Messages.getString("FUSION_OPERATOR_MAX"), null, //$NON-NLS-1$
        Messages.getString("FUSION_OPERATOR_MAX_TOOLTIP")); //$NON-NLS-1$
  }

  /**
   * The chosen sample is copied as stored, so its bit pattern in d is unchanged.
   */
  public void fuse(short[] src1, short[] src2, short[] d, int width,
      int height, int ofs, int line, int maxData, IImageState ist1,
      IImageState ist2) {
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          // Unsigned comparison matters here: 0x9000 is negative as a short, but as 36864 it beats
          // 0x1000.
          if ((src1[so + x] & 0xFFFF) > (src2[so + x] & 0xFFFF)) {
            d[o + x] = src1[so + x];
          } else {
            d[o + x] = src2[so + x];
          }
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          if ((src1[o + x] & 0xFFFF) > (src2[o + x] & 0xFFFF)) {
            d[o + x] = src1[o + x];
          } else {
            d[o + x] = src2[o + x];
          }
        }
      }
    }

  }

  /**
   * Only the raw samples are compared, and the winner alone is looked up at (sample + lutOffset) &
   * 0xFFFF. The index wraps within 0..65535, e.g. sample 65535, stored as short -1, with lutOffset
   * 1 reads rgb[0].
   */
  public void fuse(short[] src1, short[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData,
      IImageState ist1, IImageState ist2) {
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          if ((src1[so + x] & 0xFFFF) > (src2[so + x] & 0xFFFF)) {
            d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFFFF];
          } else {
            d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFFFF];
          }
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          if ((src1[o + x] & 0xFFFF) > (src2[o + x] & 0xFFFF)) {
            d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFFFF];
          } else {
            d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFFFF];
          }
        }
      }
    }

  }

  public void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    // Byte samples are compared masked with 0xFF, so 200, stored as -56, beats 100.
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          if ((src1[so + x] & 0xFF) > (src2[so + x] & 0xFF)) {
            d[o + x] = src1[so + x];
          } else {
            d[o + x] = src2[so + x];
          }
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          if ((src1[o + x] & 0xFF) > (src2[o + x] & 0xFF)) {
            d[o + x] = src1[o + x];
          } else {
            d[o + x] = src2[o + x];
          }
        }
      }
    }
  }

  /**
   * Here the lookup index is masked with 0xFF, so it wraps within 0..255: a byte stored as -16
   * (unsigned 240) with lutOffset 32 reads rgb[16].
   */
  public void fuse(byte[] src1, byte[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData,
      IImageState ist1, IImageState ist2) {
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          if ((src1[so + x] & 0xFF) > (src2[so + x] & 0xFF)) {
            d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFF];
          } else {
            d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFF];
          }
        }
      }
    } else {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          if ((src1[o + x] & 0xFF) > (src2[o + x] & 0xFF)) {
            d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFF];
          } else {
            d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFF];
          }
        }
      }
    }
  }

  /**
   * Pixels are ranked by r*r + g*g + b*b over the three low bytes, at most 3 * 255 * 255 = 195075,
   * so the int cannot overflow. The top byte plays no part in the ranking but is copied with the
   * winner.
   */
  public void fuse(int[] src1, int[] src2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          int v1 = src1[so + x];
          // E.g. 0x000000FF scores 65025 and 0x00808080 scores 3 * 16384 = 49152, so the first is
          // kept.
          v1 = ((v1 & 0xFF) * (v1 & 0xFF)) + (((v1 >> 8) & 0xFF)
              * ((v1 >> 8) & 0xFF)) + (((v1 >> 16) & 0xFF)
              * ((v1 >> 16) & 0xFF));

          int v2 = src2[so + x];
          v2 = ((v2 & 0xFF) * (v2 & 0xFF)) + (((v2 >> 8) & 0xFF)
              * ((v2 >> 8) & 0xFF)) + (((v2 >> 16) & 0xFF)
              * ((v2 >> 16) & 0xFF));
          // Equal scores, which different colours can share, keep src2.
          if (v1 > v2) {
            d[o + x] = src1[so + x];
          } else {
            d[o + x] = src2[so + x];
          }
        }
      }
    } else {

      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          int v1 = src1[o + x];
          v1 = ((v1 & 0xFF) * (v1 & 0xFF)) + (((v1 >> 8) & 0xFF)
              * ((v1 >> 8) & 0xFF)) + (((v1 >> 16) & 0xFF)
              * ((v1 >> 16) & 0xFF));

          int v2 = src2[o + x];
          v2 = ((v2 & 0xFF) * (v2 & 0xFF)) + (((v2 >> 8) & 0xFF)
              * ((v2 >> 8) & 0xFF)) + (((v2 >> 16) & 0xFF)
              * ((v2 >> 16) & 0xFF));
          if (v1 > v2) {
            d[o + x] = src1[o + x];
          } else {
            d[o + x] = src2[o + x];
          }
        }
      }
    }
  }

  protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("fusion mode TODO"); //$NON-NLS-1$
  }

  /**
   * Both samples are looked up in their own table, and the result takes the larger value of each
   * colour channel, so it can mix channels from both colours.
   */
  protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
    int v1, v2, r1, r2, g1, g2, b1, b2, rFinal, gFinal, bFinal;

    // Nothing is written unless both sources and d have equal length. Sources and d are both
    // indexed by ofs + y*line.
    if (src1.length == d.length && d.length == src2.length) {
      for (int y = 0; y < height; y++) {
        int so = ofs + y * line;
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          // The signed sample plus its offset is masked to 16 bits, so e.g. sample -2 with
          // lutOffset1 5 reads rgb1[3].
          v1 = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
          v2 = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];

          // Channels are compared at their original bit positions, which orders them as their
          // 8-bit values would, and OR back into one colour with the top byte cleared; e.g.
          // 0x102030 against 0x301020 gives 0x302030.
          r1 = (v1 & 0xff0000);
          r2 = (v2 & 0xff0000);
          rFinal = r1;
          if (r2 > rFinal)
            rFinal = r2;

          g1 = (v1 & 0xff00);
          g2 = (v2 & 0xff00);
          gFinal = g1;
          if (g2 > gFinal)
            gFinal = g2;

          b1 = (v1 & 0xff);
          b2 = (v2 & 0xff);
          bFinal = b1;
          if (b2 > bFinal)
            bFinal = b2;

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
