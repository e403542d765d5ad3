package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.jvision.info.IImageState;

/**
 * Weighted blend: result = (src1*(256-alpha) + src2*alpha) >> 8, where alpha is on a 0..256 scale.
 */
public class FusionOperatorSimpleBlend extends FusionOperator {
	private short	alpha;
	private short	inverseAlpha;

	public FusionOperatorSimpleBlend(int alpha) {
		super(Messages.getString("FUSION_OPERATOR_SIMPLEBLEND"), //$NON-NLS-1$
				null,
				Messages.getString("FUSION_OPERATOR_SIMPLEBLEND_TOOLTIP")); //$NON-NLS-1$
		setAlpha(alpha);
	}

	public final void setAlpha(int alpha) {
		this.alpha = (short)alpha;
		// With alpha 64, inverseAlpha is 192, giving 75% of the first source and 25% of the
		// second. Both values are stored as short.
		this.inverseAlpha = (short)(256 - alpha);
	}

	@Override
	public PluggableComponent getInstance() {
		// Returns a new operator with the same alpha, so separate users do not share one mutable
		// alpha.
		return new FusionOperatorSimpleBlend(this.alpha);
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(short[], short[], short[], int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(short[] src1, short[] src2, short[] d, int width, int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
		// A first source shorter than the destination is treated as a packed width-by-height tile
		// read from index 0. Otherwise both sources are addressed with the destination's ofs and
		// line.
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					// Samples are masked to unsigned 0..65535 and blended as one value.
					d[o + x] = (short)((((src1[so + x] & 0xFFFF) * inverseAlpha) >> 8) + (((src2[so + x] & 0xFFFF) * alpha) >> 8));
				}
			}
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					d[o + x] = (short)((((src1[o + x] & 0xFFFF) * inverseAlpha) >> 8) + (((src2[o + x] & 0xFFFF) * alpha) >> 8));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(short[], short[], int[], int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(short[] src1, short[] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs, int line, int maxData,
			IImageState ist1, IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					// Samples are masked to unsigned 0..65535. The blended value plus lutOffset is
					// the index into rgb.
					int v = (((src1[so + x] & 0xFFFF) * inverseAlpha) >> 8) + (((src2[so + x] & 0xFFFF) * alpha) >> 8);
					d[o + x] = rgb[v + lutOffset];
				}
			}
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					int v = (((src1[o + x] & 0xFFFF) * inverseAlpha) >> 8) + (((src2[o + x] & 0xFFFF) * alpha) >> 8);
					d[o + x] = rgb[v + lutOffset];
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(byte[], byte[], byte[], int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					d[o + x] = (byte)((((((src1[so + x] & 0x00FF00FF) * inverseAlpha) >> 8) + (((src2[so + x] & 0x00FF00FF) * alpha) >> 8))
							& 0x00FF00FF) | (((((src1[so + x] & 0x0000FF00) * inverseAlpha) + ((src2[so + x] & 0x0000FF00) * alpha)) >> 8)
									& 0x0000FF00));
				}
			}
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					d[o + x] = (byte)((((((src1[o + x] & 0x00FF00FF) * inverseAlpha) >> 8) + (((src2[o + x] & 0x00FF00FF) * alpha) >> 8))
							& 0x00FF00FF) | (((((src1[o + x] & 0x0000FF00) * inverseAlpha) + ((src2[o + x] & 0x0000FF00) * alpha)) >> 8)
									& 0x0000FF00));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(byte[], byte[], int[], int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(byte[] src1, byte[] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs, int line, int maxData,
			IImageState ist1, IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				int so = y * width;
				for (int x = 0; x < width; x++) {
					int intSrc1 = (src1[so + x] & 0xFF) * inverseAlpha;
					int intSrc2 = (src2[so + x] & 0xFF) * alpha;
					// Because + binds tighter than &, the offset is added before masking to
					// 0..255. Example: blended 250 with offset 10 gives 260 & 0xFF = 4.
					int result = rgb[((intSrc1 + intSrc2) >> 8) + lutOffset & 0xFF];
					// The table entry is the pixel's colour.
					d[o + x] = result;
				}
			}
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					int intSrc1 = (src1[o + x] & 0xFF) * inverseAlpha;
					int intSrc2 = (src2[o + x] & 0xFF) * alpha;
					int result = rgb[((intSrc1 + intSrc2) >> 8) + lutOffset & 0xFF];
					d[o + x] = result;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(int[], int[], int[], int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(int[] src1, int[] src2, int[] d, int width, int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				int so = y * width;
				for (int x = 0; x < width; x++) {
					// The top byte is cleared by both masks, so the result always has a zero high
					// byte.
					d[o + x] = (((((src1[so + x] & 0x00FF00FF) * inverseAlpha) >> 8) + (((src2[so + x] & 0x00FF00FF) * alpha) >> 8)) & 0x00FF00FF)
							| (((((src1[so + x] & 0x0000FF00) * inverseAlpha) + ((src2[so + x] & 0x0000FF00) * alpha)) >> 8) & 0x0000FF00);
				}
			}
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					d[o + x] = (((((src1[o + x] & 0x00FF00FF) * inverseAlpha) >> 8) + (((src2[o + x] & 0x00FF00FF) * alpha) >> 8)) & 0x00FF00FF)
							| (((((src1[o + x] & 0x0000FF00) * inverseAlpha) + ((src2[o + x] & 0x0000FF00) * alpha)) >> 8) & 0x0000FF00);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#_fuse(byte[], int[], int, byte[], int[], int, int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#_fuse(short[], int[], int, short[], int[], int, int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#_fuse(byte[], int[], int, short[], int[], int, int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#_fuse(short[], int[], int, byte[], int[], int, int[], int, int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

}
