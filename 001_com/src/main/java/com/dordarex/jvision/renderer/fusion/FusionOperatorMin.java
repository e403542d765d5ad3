package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

/**
 * Fusion operator that keeps, per pixel, the smaller of the two source values; a single shared
 * instance is used because the constructor is private.
 */
public class FusionOperatorMin extends FusionOperator {
	public static final FusionOperatorMin	INSTANCE	= new FusionOperatorMin();

	private FusionOperatorMin() {
		super(Messages.getString("FUSION_OPERATOR_MIN"), //$NON-NLS-1$
				null,
				Messages.getString("FUSION_OPERATOR_MIN_TOOLTIP")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.dordarex.jvision.renderer.fusion.FusionOperator#fuse(short[], short[], short[], int, int, int, int, int, com.dordarex.jvision.info.IImageState, com.dordarex.jvision.info.IImageState)
	 */
	@Override
	public void fuse(short[] src1, short[] src2, short[] d, int width, int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
		for (int y = 0; y < height; y++) {
			int o = ofs + y * line;
			for (int x = 0; x < width; x++) {
				// Both samples are masked to unsigned 16-bit before comparing, so 0x8000 and above
				// count as large values, not negative ones. On a tie the second source wins.
				if ((src1[o + x] & 0xffff) < (src2[o + x] & 0xffff)) {
					d[o + x] = src1[o + x];
				} else {
					d[o + x] = src2[o + x];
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
		for (int y = 0; y < height; y++) {
			int o = ofs + y * line;
			for (int x = 0; x < width; x++) {
				// The comparison uses the raw unsigned samples, and only the chosen one is mapped
				// through the lookup table. Adding lutOffset and masking with 0xffff wraps the
				// index into 0..65535.
				if ((src1[o + x] & 0xffff) < (src2[o + x] & 0xffff)) {
					d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xffff];
				} else {
					d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xffff];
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
		for (int y = 0; y < height; y++) {
			int o = ofs + y * line;
			for (int x = 0; x < width; x++) {
				// Bytes are masked to 0..255 so values of 128 and above compare as large rather
				// than negative.
				if ((src1[o + x] & 0xff) < (src2[o + x] & 0xff)) {
					d[o + x] = src1[o + x];
				} else {
					d[o + x] = src2[o + x];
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
		for (int y = 0; y < height; y++) {
			int o = ofs + y * line;
			for (int x = 0; x < width; x++) {
				if ((src1[o + x] & 0xff) < (src2[o + x] & 0xff)) {
					// Masking with 0xff limits the lookup index to 0..255, so any offset wraps
					// within the first 256 table entries.
					d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xff];
				} else {
					d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xff];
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
		for (int y = 0; y < height; y++) {
			int o = ofs + y * line;
			for (int x = 0; x < width; x++) {
				// compare pixels by the sum of their squared color components
				int v1 = src1[o + x];
				// Brightness is the sum of the squared low three bytes, which is at most 3*255*255
				// = 195075, so the int cannot overflow. The top byte is ignored. Equal sums keep
				// the second pixel.
				v1 = (v1 & 0xff) * (v1 & 0xff) + ((v1 >> 8) & 0xff) * ((v1 >> 8) & 0xff) + ((v1 >> 16) & 0xff) * ((v1 >> 16) & 0xff);
				int v2 = src2[o + x];
				v2 = (v2 & 0xff) * (v2 & 0xff) + ((v2 >> 8) & 0xff) * ((v2 >> 8) & 0xff) + ((v2 >> 16) & 0xff) * ((v2 >> 16) & 0xff);
				if (v1 < v2) {
					d[o + x] = src1[o + x];
				} else {
					d[o + x] = src2[o + x];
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
		// The component-wise path is only taken when both sources are exactly as long as the
		// destination. Otherwise nothing is written to d.
		if ((src1.length != d.length) || (d.length != src2.length)) {
			// TODO
		} else {
			for (int y = 0; y < height; y++) {
				// Sources share the destination layout, so their rows are read at ofs and line too.
				int so = ofs + y * line;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					int v1 = rgb1[(src1[so + x] + lutOffset1) & 0xffff];
					int v2 = rgb2[(src2[so + x] + lutOffset2) & 0xffff];
					// Channels are compared while still in place, for example 0xff0000 against
					// 0x120000, so no shift is needed before recombining. Taking the minimum per
					// channel can produce a colour that neither source contains.
					int r1 = v1 & 0xff0000;
					int r2 = v2 & 0xff0000;
					int rFinal = r1;
					if (r2 < rFinal) {
						rFinal = r2;
					}

					int g1 = v1 & 0xff00;
					int g2 = v2 & 0xff00;
					int gFinal = g1;
					if (g2 < gFinal) {
						gFinal = g2;
					}

					int b1 = v1 & 0xff;
					int b2 = v2 & 0xff;
					int bFinal = b1;
					if (b2 < bFinal) {
						bFinal = b2;
					}

					d[o + x] = rFinal | gFinal | bFinal;
				}
			}
		}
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
