/*
 * Combines two input buffers by averaging each pixel pair, using the sum shifted right by one,
 * which rounds down. Layouts follow the same rule as the other operators. A shorter in1 means
 * tightly packed width-by-height inputs written into out at ofs plus y times line; otherwise all
 * arrays share one layout. Because the average of two unsigned values never exceeds either type's
 * range, these paths need no clamping. A single shared INSTANCE carries localized name and tooltip
 * and no icon.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

/**
 * This operator averages two pixels to combine them into one.
 */
public class FusionOperatorAvg extends FusionOperator
{
	public static final FusionOperatorAvg INSTANCE=new FusionOperatorAvg();
	
	private FusionOperatorAvg()
	{
		super(Messages.getString("FUSION_OPERATOR_AVERAGE"), null, Messages.getString("FUSION_OPERATOR_AVERAGE_TOOLTIP")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
    public void fuse( short[] in1, short[] in2, short[] out, 
							 int width, int height, int ofs, int line, int maxDiffData, 
							 IImageState is1, IImageState is2)
    {
		if (in1.length<out.length)
		{
            for (int y=0, so=0; y<height; y++, so += width)
            {
            	int o=ofs+y*line;
            	for (int x=0; x<width; x++)
	            {
            		// Example: 3 and 4 sum to 7, and shifting right gives 3. The result is at most
            		// 65535, so the short cast stores it exactly as an unsigned value.
            		out[o+x]=(short)(((in1[so+x]&0xFFFF) + (in2[so+x]&0xFFFF))>>1);
                }
            }
		}
		else
		{
            for (int y=0; y<height; y++)
            {
            	int o=ofs+y*line;
            	for (int x=0; x<width; x++)
	            {
            		out[o+x]=(short)(((in1[o+x]&0xFFFF) + (in2[o+x]&0xFFFF))>>1);
                }
            }
		}
    }

	@Override
    public void fuse(short[] in1, short[] in2, int[] out,
            int[] subLut, int subLutOfs,
							 int width, int height, int ofs, int line, int maxDiffData,
							 IImageState is1, IImageState is2)
    {
		if (in1.length<out.length)
		{
			for (int y=0, so=0; y<height; y++, so+=width)
            {
            	int o=ofs+y*line;
            	for (int x=0; x<width; x++)
	            {
                // The lookup index ranges from subLutOfs to subLutOfs plus 65535.
                out[o+x]=subLut[(((in1[so+x]&0xFFFF) + (in2[so+x]&0xFFFF))>>1)+subLutOfs];
                }
            }
		}
		else
		{
			for (int y=0; y<height; y++)
            {
            	int o=ofs+y*line;
            	for (int x=0; x<width; x++)
	            {
            		out[o+x]=subLut[(((in1[o+x]&0xFFFF) + (in2[o+x]&0xFFFF))>>1)+subLutOfs];
                }
            }
		}
    }
	
	@Override
        public void fuse( byte[] in1, byte[] in2, byte[] out, 
							 int width, int height, int ofs, int line, int maxDiffData, 
							 IImageState is1, IImageState is2)
	    {
			if (in1.length<out.length)
			{
          for (int y=0, so=0; y<height; y++, so += width)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
          		// The average of two unsigned bytes is at most 255, so the cast keeps it exactly.
          		out[o+x]=(byte)(((in1[so+x]&0xFF) + (in2[so+x]&0xFF))>>1);
               }
          }
			}
			else
			{
          for (int y=0; y<height; y++)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
          		out[o+x]=(byte)(((in1[o+x]&0xFF) + (in2[o+x]&0xFF))>>1);
               }
          }
			}
	    }

	@Override
	public void fuse( byte[] in1, byte[] in2, int[] out,
              int[] subLut, int subLutOfs,
							 int width, int height, int ofs, int line, int maxDiffData, 
							 IImageState is1, IImageState is2)
	{
		if (in1.length<out.length)
		{
          for (int y=0, so=0; y<height; y++, so += width)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
          		// Here the lookup index ranges from subLutOfs to subLutOfs plus 255.
          		out[o+x]=subLut[(((in1[so+x]&0xFF) + (in2[so+x]&0xFF))>>1)+subLutOfs];
                }
          }
		}
		else
		{
          for (int y=0; y<height; y++)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
          		out[o+x]=subLut[(((in1[o+x]&0xFF) + (in2[o+x]&0xFF))>>1)+subLutOfs];
                }
          }
		}
      }

	@Override
    public void fuse( int[] in1, int[] in2, int[] out, 
							 int width, int height, int ofs, int line, int maxDiffData,
							 IImageState is1, IImageState is2)
    {
		if (in1.length<out.length)
		{
          for (int y=0, so=0; y<height; y++, so += width)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
	       			// The low and third bytes are averaged together in one addition. Each lane's
	       			// sum fits in 9 bits, so the lanes cannot collide. After the shift, the third
	       			// lane's lowest bit lands in bit 15, and the 0x00FF00FF mask removes it. The
	       			// second byte is averaged separately with its own mask, and the top byte is
	       			// dropped. Example: lanes 0x01 and 0x02 sum to 0x03, which shifts to 0x01.
	       			out[o+x]=(((in1[so+x]&0x00FF00FF)+(in2[so+x]&0x00FF00FF))>>1)&0x00FF00FF |
	       			((((in1[so+x]&0x0000FF00)+(in2[so+x]&0x0000FF00))>>1)&0x0000FF00);
             }
          }
		}
		else
		{
          for (int y=0; y<height; y++)
          {
          	int o=ofs+y*line;
          	for (int x=0; x<width; x++)
	            {
	       			out[o+x]=(((in1[o+x]&0x00FF00FF)+(in2[o+x]&0x00FF00FF))>>1)&0x00FF00FF |
	       			((((in1[o+x]&0x0000FF00)+(in2[o+x]&0x0000FF00))>>1)&0x0000FF00);
             }
          }
		}
      }

	@Override
	protected void _fuse(byte[] in1, int[] subLutIn1, int subLutOfsIn1, byte[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out, int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2) {
        log.warn("fusion mode TODO");
	}

	@Override
	protected void _fuse(short[] in1, int[] subLutIn1, int subLutOfsIn1, short[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out, int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2) {
		// Runs only when all three arrays are equally long; otherwise out is untouched. Lookup
		// indices wrap to 0..65535 in the same way as the additive operator.
		if (in1.length==out.length && out.length==in2.length){
			for (int y=0; y<height; y++) {
				int so=ofs+y*line;
				int o=ofs+y*line;
				for (int x=0; x<width; x++) {
					int v1=subLutIn1[in1[so+x]+subLutOfsIn1&0xffff];
					int v2=subLutIn2[in2[so+x]+subLutOfsIn2&0xffff];
					
					int r1=v1&0xff0000;
					int r2=v2&0xff0000;
					// Halving a red sum can set bit 15, and the mask clears it. Example: 0x010000
					// plus 0x020000 gives 0x030000, which shifts to 0x018000 and masks to
					// 0x010000. Green is handled the same way for bit 7, while blue has no lower
					// channel to spill into.
					int rf=((r1+r2)>>1)&0xff0000;
					
					int g1=v1&0xff00;
					int g2=v2&0xff00;
					int gf=((g1+g2)>>1)&0xff00;
					
					int b1=v1&0xff;
					int b2=v2&0xff;
					int bf=((b1+b2)>>1);
					
		            out[o+x] = rf | gf | bf;
				}
			}
		}
	}

	@Override
	protected void _fuse(byte[] in1, int[] subLutIn1, int subLutOfsIn1, short[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out, int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2) {
        log.warn("fusion mode TODO");
	}

	@Override
	protected void _fuse(short[] in1, int[] subLutIn1, int subLutOfsIn1, byte[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out, int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2) {
        log.warn("fusion mode TODO");
	}
}
