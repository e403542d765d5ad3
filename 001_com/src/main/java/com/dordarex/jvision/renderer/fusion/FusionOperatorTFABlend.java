/*
 * Blends two images into RGB output pixels, weighting the second source by the top (alpha) byte of
 * its color and the first source by 255 minus that alpha. Only variants that already have a color
 * per pixel do any work: the int variant reads ARGB values directly, and each _fuse variant first
 * maps every sample through its own lookup table. The raw short/byte variants and the single-table
 * variants only log a warning. Each working variant picks one of two index layouts by comparing
 * array lengths. The constructor is private, so INSTANCE is the only instance.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

public class FusionOperatorTFABlend extends FusionOperator {

	/**
	 * The operator has no fields, so this one instance can be shared by every caller.
	 */
	public static final FusionOperatorTFABlend INSTANCE = new FusionOperatorTFABlend(); 
	
    private FusionOperatorTFABlend() {
        super(Messages.getString("FUSION_OPERATOR_TFABLEND"), //$NON-NLS-1$
                null, Messages.getString("FUSION_OPERATOR_TFABLEND_TOOLTIP")); //$NON-NLS-1$
    }

    @Override
	public boolean postLutPreferred() {
		return false;
	}

	/**
	 * Raw samples carry no alpha byte to weigh by, so this variant and its byte counterpart below
	 * only log a warning and write nothing to d.
	 */
	@Override
	public void fuse(short src1[], short src2[], short d[], int width,
			int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
    	log.warn("blend fusion without transfer function not possible!"); //$NON-NLS-1$		
	}

    /**
     * With a single table only one color source exists, so this variant and its byte counterpart
     * only log a warning and leave d unchanged.
     */
    @Override
	public void fuse(short src1[], short src2[], int d[], int rgb[], int lutOffset, int width,
            int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    	log.warn("blend fusion with single transfer function not possible!"); //$NON-NLS-1$
    }
    
    @Override
	public void fuse(byte src1[], byte src2[], byte d[], int width, int height,
			int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
    	log.warn("blend fusion without transfer function not possible!"); //$NON-NLS-1$		
	}

	@Override
	public void fuse(byte src1[], byte src2[], int d[], int rgb[], int lutOffset, int width,
			int height, int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
    	log.warn("blend fusion with single transfer function not possible!"); //$NON-NLS-1$
	}
    
    /**
     * Blends pre-colored ARGB pixels using src2's alpha. The top byte of each written pixel is
     * always 0, because the two output masks together keep only the red, green and blue bytes.
     */
    @Override
	public void fuse(int src1[], int src2[], int d[], int width, int height,
			int ofs, int line, int maxData, IImageState ist1,
			IImageState ist2) {
    	
    	int o, so;
    	// A source shorter than the destination is read as a tightly packed width*height image, so
    	// its row y starts at y*width while d still uses ofs + y*line. Otherwise both sources
    	// share d's layout and are read at index o + x.
    	if(src1.length < d.length) {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
            	so = y * width;
                for(int x = 0; x < width; x ++) {
                	// Alpha comes only from src2, and src1's top byte is ignored; for example, a =
                	// 0x80 gives ia = 0x7F.
                	int a = ((src2[so+x] >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    // Red and blue are scaled in one multiply through the 0xFF00FF mask, and green
                    // is scaled separately through 0xFF00; each sum is divided by 256 via >> 8.
                    // The red product can set the sign bit, and the final 0xFF00FF mask drops the
                    // sign-extended bits that >> 8 brings in. Example: src1 red 0xFF, src2 red
                    // 0x00, a = 0x80 gives (0xFF * 0x7F) >> 8 = 0x7E81 >> 8 = 0x7E.
                    d[o + x] = 
                        (((((src1[so+x] & 0xFF00FF) * ia) >> 8) + (((src2[so+x] & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((src1[so+x] & 0xFF00) * ia) + ((src2[so+x] & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		    		
    	} else {
            // Shared layout: both sources are indexed exactly like d, so each must hold at least
            // ofs + (height-1)*line + width entries.
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
                for(int x = 0; x < width; x ++) {
                	int a = ((src2[o+x] >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((src1[o+x] & 0xFF00FF) * ia) >> 8) + (((src2[o+x] & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((src1[o+x] & 0xFF00) * ia) + ((src2[o+x] & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		
    	}
    }

	/**
	 * Colors each sample through its own table and then blends exactly like the int variant, with
	 * the alpha byte taken from the rgb2 entry. The four _fuse overloads differ only in the sample
	 * type of each source.
	 */
	@Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2,
			int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    	
    	int o, so;
    	int v1, v2;
    	if(src1.length < d.length) {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
            	so = y * width;
                for(int x = 0; x < width; x ++) {
                	// Adding the offset and masking with 0xFF wraps the index into 0..255 and also
                	// turns negative Java bytes positive. For example, sample -128 with lutOffset1
                	// 128 gives index 0, and sample -1 with offset 0 gives 255.
                	v1 = rgb1[(src1[so+x]+lutOffset1) &0xFF];
                	v2 = rgb2[(src2[so+x]+lutOffset2) &0xFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		    		
    	} else {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[o+x]+lutOffset1) &0xFF];
                	v2 = rgb2[(src2[o+x]+lutOffset2) &0xFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		
    	}
				
	}
     
   
    /**
     * Short samples use a 16-bit mask, so a table must have 65536 entries to cover every sample
     * and offset; for example, sample -1 with offset 0 reads index 0xFFFF.
     */
    @Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2,
			int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    	
    	int o, so;
    	int v1,v2;
    	if(src1.length < d.length) {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
            	so = y * width;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[so+x]+lutOffset1)&0xFFFF];
                	v2 = rgb2[(src2[so+x]+lutOffset2)&0xFFFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		    		
    	} else {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[o+x]+lutOffset1)&0xFFFF];
                	v2 = rgb2[(src2[o+x]+lutOffset2)&0xFFFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		
    	}
		
	}
 
    /**
     * Mixed input: src1 bytes wrap at 0xFF and src2 shorts wrap at 0xFFFF, so rgb1 needs 256
     * entries and rgb2 needs 65536.
     */
    @Override
	protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, short[] src2,
			int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    	
    	int o, so;
    	int v1, v2;
    	if(src1.length < d.length) {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
            	so = y * width;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[so+x]+lutOffset1)&0xFF];
                	v2 = rgb2[(src2[so+x]+lutOffset2)&0xFFFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		    		
    	} else {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[o+x]+lutOffset1)&0xFF];
                	v2 = rgb2[(src2[o+x]+lutOffset2)&0xFFFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		
    	}
		
	}
    
    /**
     * Mirror of the previous overload: src1 shorts wrap at 0xFFFF and src2 bytes wrap at 0xFF.
     */
    @Override
	protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, byte[] src2,
			int[] rgb2, int lutOffset2, int[] d, int width, int height,
			int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    	
    	int o, so;
    	int v1, v2;
    	if(src1.length < d.length) {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
            	so = y * width;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[so+x]+lutOffset1)&0xFFFF];
                	v2 = rgb2[(src2[so+x]+lutOffset2)&0xFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		    		
    	} else {
            for(int y = 0; y < height; y ++) {
            	o = ofs + y * line;
                for(int x = 0; x < width; x ++) {
                	v1 = rgb1[(src1[o+x]+lutOffset1)&0xFFFF];
                	v2 = rgb2[(src2[o+x]+lutOffset2)&0xFF];
                	int a = ((v2 >> 24) & 0xFF);
                	int ia = 0xFF - a;
                    d[o + x] = 
                        (((((v1 & 0xFF00FF) * ia) >> 8) + (((v2 & 0xFF00FF) * a) >> 8)) & 0xFF00FF) |
                        (((((v1 & 0xFF00) * ia) + ((v2 & 0xFF00) * a)) >> 8) & 0xFF00);                	
                }
            }    		
    	}
		
	}

}
