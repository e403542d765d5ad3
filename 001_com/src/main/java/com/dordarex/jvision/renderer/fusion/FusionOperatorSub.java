/*
 * Subtracts a second image from a first pixel by pixel and clamps negative results to zero. It
 * handles 16-bit and 8-bit gray samples, packed 24-bit colour, and gray samples turned into colour
 * through lookup tables, either before or after subtracting. Each method walks height rows of
 * width pixels and writes destination row y from index ofs + y * line. When the first source is
 * shorter than the destination, both sources are read as tightly packed rows of width samples.
 * Otherwise they are read at the same indices as the destination.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

public class FusionOperatorSub extends FusionOperator {
	/**
	 * The one shared instance; the private constructor keeps any other from being made.
	 */
	public final static FusionOperatorSub	INSTANCE	= new FusionOperatorSub();
	
	private FusionOperatorSub() {
		super(Messages.getString("FUSION_OPERATOR_SUB"), //$NON-NLS-1$
				null,
				Messages.getString("FUSION_OPERATOR_SUB_TOOLTIP")); //$NON-NLS-1$
	}

	@Override
	public void fuse(short[] src1, short[] src2, short[] d, int width, int height, int ofs, int line, int maxData, IImageState ist1, 
			IImageState ist2) {
	    if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					// The clamp runs on the int before the short cast, so results stay within
					// 0..65535 and show correctly when read back unsigned.
					int v = (src1[so + x] & 0xFFFF) - (src2[so + x] & 0xFFFF);
					// Example: 100 minus 300 gives -200, which becomes 0; a stored short of -1 is
					// read as 65535, so 65535 minus 1 gives 65534.
					if(v < 0) {
					    v = 0;
					}
					d[o + x] = (short)v;
				}
			}
	    }
        else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int v = (src1[o + x] & 0xFFFF) - (src2[o + x] & 0xFFFF);
                    if(v < 0) {
                        v = 0;
                    }
                    d[o + x] = (short)v;
                }
            }
        }        
	}

	@Override
	public void fuse(short[] src1, short[] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs, int line, int maxData, 
			IImageState ist1, IImageState ist2) {
        if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					int v = (src1[so + x] & 0xFFFF) - (src2[so + x] & 0xFFFF);
					if(v < 0) {
					    v = 0;
					}
					// The clamped difference, from 0 up to 65535, plus lutOffset indexes rgb with
					// no mask, so rgb needs an entry at that sum for every difference that occurs;
					// v of 500 with lutOffset 1024 reads rgb[1524].
					d[o + x] = rgb[v + lutOffset];
				}
			}
        }
        else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int v = (src1[o + x] & 0xFFFF) - (src2[o + x] & 0xFFFF);
                    if(v < 0) {
                        v = 0;
                    }
                    d[o + x] = rgb[v + lutOffset];
                }
            }
        }        
	}

	@Override
	public void fuse(byte [] src1, byte [] src2, byte [] d, int width, int height, int ofs, int line, int maxData, IImageState ist1, 
	        IImageState ist2) {
	    if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int so = y * width;
				int o = ofs + y * line;

				for (int x = 0; x < width; x++) {
					int intSrc1 = (src1[so + x] & 0xFF);
					int intSrc2 = (src2[so + x] & 0xFF);
					int result = intSrc1 - intSrc2;
					if(result < 0) {
					    result = 0;
					}
					// Values from 128 to 255 are stored as negative bytes and read back unchanged
					// when masked with 0xFF, as the reads above do.
					d[o + x] = (byte)result;
				}
			}
	    }
        else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int intSrc1 = (src1[o + x] & 0xFF);
                    int intSrc2 = (src2[o + x] & 0xFF);
                    int result = intSrc1 - intSrc2;
                    if(result < 0) {
                        result = 0;
                    }
                    d[o + x] = (byte)result;
                } 
            }
        }		
	}

	@Override
	public void fuse(byte[] src1, byte [] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs, int line, int maxData, 
			IImageState ist1, IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				int so = y * width;
				for (int x = 0; x < width; x++) {
					int v = (src1[so + x] & 0xFF) - (src2[so + x] & 0xFF);
					if(v < 0) {
					    v = 0;
					}
					// The difference lies in 0..255, so the entries used run from rgb[lutOffset]
					// to rgb[lutOffset + 255].
					d[o + x] = rgb[v + lutOffset];
				}
			}
		}
		else {
		    for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
				    int v = (src1[o + x] & 0xFF) - (src2[o + x] & 0xFF);
					if(v < 0) {
					    v = 0;
					}
					d[o + x] = rgb[v + lutOffset];
				}
			}
		}
	}

	@Override
	public void fuse(int [] src1, int [] src2, int [] d, int width, int height, int ofs, int line, int maxData, 
	        		IImageState ist1, IImageState ist2) {
		if (src1.length < d.length) {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				int so = y * width;
				for (int x = 0; x < width; x++) {
					// Each of the low three bytes is subtracted on its own: 0x00A01020 minus
					// 0x00501030 gives 0 in the low byte, 0 in the middle byte and 0x50 in the
					// third byte, so 0x00500000.
					int c1 = (src1[so + x] & 0xFF) - (src2[so + x] & 0xFF);
					int c2 = ((src1[so + x] & 0x0000FF00) >> 8) - ((src2[so + x] & 0x0000FF00) >> 8);
					int c3 = ((src1[so + x] & 0x00FF0000) >> 16) - ((src2[so + x] & 0x00FF0000) >> 16);
					if(c1 < 0) {
					    c1 = 0;
					}					
					if(c2 < 0) {
					    c2 = 0;
					}					
					if(c3 < 0) {
					    c3 = 0;
					}
					// Each channel is in 0..255 after clamping, so the top byte of the result is
					// always zero and the bytes cannot spill into each other.
					d[o + x] = c1 | (c2 << 8) | (c3 << 16);
				}
			}
		}
		else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					int c1 = (src1[o + x] & 0xFF) - (src2[o + x] & 0xFF);
					int c2 = ((src1[o + x] & 0x0000FF00) >> 8) - ((src2[o + x] & 0x0000FF00) >> 8);
					int c3 = ((src1[o + x] & 0x00FF0000) >> 16) - ((src2[o + x] & 0x00FF0000) >> 16);
					if(c1 < 0) {
					    c1 = 0;
					}					
					if(c2 < 0) {
					    c2 = 0;
					}					
					if(c3 < 0) {
					    c3 = 0;
					}					
					d[o + x] = c1 | (c2 << 8) | (c3 << 16);
				}
			}
		}

	}

	@Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

	@Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// Sources are read at the destination indices, so this branch runs only when both sources
		// and d have the same length; in other cases d is left as it was.
		if ((src1.length != d.length) || (d.length != src2.length)) {
			// TODO
		} else {
			for (int y = 0; y < height; y++) {
				int o = ofs + y * line;
				for (int x = 0; x < width; x++) {
					// The mask wraps a signed short plus its offset into 0..65535; a stored -1 is
					// treated as 65535, and with lutOffset1 of 1 it reads rgb1[0].
					int v1 = rgb1[(src1[o + x] + lutOffset1) & 0xffff];
					int v2 = rgb2[(src2[o + x] + lutOffset2) & 0xffff];
					int r1 = v1 & 0xff0000;
					int r2 = v2 & 0xff0000;
					// Channels are subtracted in place without shifting; both values lie in the
					// same byte, so a clamped difference such as 0x800000 minus 0x300000, which is
					// 0x500000, stays there, and the final OR joins three disjoint bytes.
					int rFinal = r1 - r2;
					if(rFinal < 0) {
					    rFinal = 0;
					}					
					int g1 = v1 & 0xff00;
					int g2 = v2 & 0xff00;
					int gFinal = g1 - g2;
					if(gFinal < 0) {
					    gFinal = 0;
					}					
					int b1 = v1 & 0xff;
					int b2 = v2 & 0xff;
					int bFinal = b1 - b2;
					if(bFinal < 0) {
					    bFinal = 0;
					}					
					d[o + x] = rFinal | gFinal | bFinal;
				}
			}
		}
	}

	@Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}

	@Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
		// TODO
		log.warn("fusion mode TODO"); //$NON-NLS-1$	
	}


}
