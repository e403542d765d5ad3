/*
 * Blends two 16-bit images through their own lookup tables. Wherever the second image's looked-up
 * colour has its lowest byte equal to 0xFF, the first image's colour is written; every other pixel
 * takes the second image's colour. All other format combinations only log a warning and leave the
 * destination unchanged. The class has no fields of its own and is used through a single shared
 * instance.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

/**
 * Cut off operator: wherever the looked-up value of the second image has 255
 * in its lowest byte, the first image shows through; elsewhere the second
 * image is shown.
 */
public class FusionOperatorCutOff extends FusionOperator {

  /**
   * The constructor is private, so this is the only instance. It holds no per-use state, so all
   * callers share it.
   */
  public final static FusionOperatorCutOff INSTANCE = new FusionOperatorCutOff();

  private FusionOperatorCutOff() {
	  super(Messages.getString("FUSION_OPERATOR_CUTOFF"), null, Messages.getString("FUSION_OPERATOR_CUTOFF_TOOLTIP"));
  }

  @Override
  public boolean postLutPreferred() {
    return false;
  }

  // *****************************************************************************
  // 1, between two image of like data formats
  // *****************************************************************************

  @Override
  public void fuse(short[] src1, short[] src2, short[] d, int width,
          int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    // Each same-format overload only logs and returns, so d keeps whatever it held before.
    log.warn("not "+"supported!");
  }

  @Override
  public void fuse(short[] src1, short[] src2, int[] d, int lut[],
		  int lutOffset, int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	log.warn("not "+"supported2");
  }

  @Override
  public void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height,
          int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	log.warn("not "+"supported3");
  }

  @Override
  public void fuse(byte[] src1, byte[] src2, int[] d, int lut[],
		  int lutOffset, int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	log.warn("not "+"supported4");
  }

  @Override
  public void fuse(int[] src1, int[] src2, int[] d, int width, int height,
          int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("not "+"supported5");
  }

  // *****************************************************************************
  // 2. between two images of mixed data formats
  // *****************************************************************************

  @Override
  protected void _fuse(byte[] src1, int[] lut1, int lutOffset1, byte[] src2,
		  int[] lut2, int lutOffset2, int[] d, int width, int height, int ofs,
		  int line, int maxData, IImageState ist1, IImageState ist2) {
	// Byte-only mixed input is not handled: a warning is logged and d is not written.
	log.warn("fusion mode TODO");
  }

  @Override
  protected void _fuse(short[] src1, int[] lut1, int lutOffset1,
		  short[] src2, int[] lut2, int lutOffset2, int[] d, int width,
		  int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    // Same layout rule as other operators: a source shorter than d is read with y * width rows,
    // otherwise with d's ofs and line stride. Only src1 is tested, so src2 must match it.
    if (src1.length < d.length) {
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        int so = y * width;
        for (int x = 0; x < width; x++) {
          // The test uses the second image's mapped value. For example, a looked-up 0x00FF00FF has
          // low byte 0xFF, so src1 is shown; 0x00FF0000 has low byte 0x00, so lut2's value is
          // written.
          if ((lut2[(src2[so + x] + lutOffset2) & 0xFFFF] & 0xFF) == 0xFF) {
        	d[o + x] = lut1[(src1[so + x] + lutOffset1) & 0xFFFF];
          } else
        	d[o + x] = lut2[(src2[so + x] + lutOffset2) & 0xFFFF];
        }
      }
    } else
      for (int y = 0; y < height; y++) {
        int o = ofs + y * line;
        for (int x = 0; x < width; x++) {
          if ((lut2[(src2[o + x] + lutOffset2) & 0xFFFF] & 0xFF) == 0xFF) {
        	d[o + x] = lut1[(src1[o + x] + lutOffset1) & 0xFFFF];
          } else
        	d[o + x] = lut2[(src2[o + x] + lutOffset2) & 0xFFFF];
        }
      }
  }

  @Override
  protected void _fuse(byte[] src1, int[] lut1, int lutOffset1,
      short[] src2, int[] lut2, int lutOffset2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    log.warn("fusion mode TODO");
  }

  @Override
  protected void _fuse(short[] src1, int[] lut1, int lutOffset1,
      byte[] src2, int[] lut2, int lutOffset2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    // As with the byte/short case above, this combination only logs a warning and d is left
    // unchanged.
    log.warn("fusion mode TODO");
  }

}
