/*
 * Adds two input buffers pixel by pixel. Scalar sums are clamped to maxDiffData, and packed RGB
 * sums are clamped per channel, with the int-output variants then mapping the result through a
 * lookup table. The typed overloads choose an indexing scheme by comparing in1.length with
 * out.length. A shorter input is read as a tightly packed width-by-height block while out is
 * written at ofs plus y times line. Otherwise inputs and output share one layout indexed by the
 * same position. A single shared INSTANCE exists, named and tooltipped from localized messages,
 * with no icon.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

/**
 * Fusion operator adding two values. 
 */
public class FusionOperatorAdd extends FusionOperator
{
	public static final FusionOperatorAdd INSTANCE=new FusionOperatorAdd();
	
	private FusionOperatorAdd()
	{
		super(Messages.getString("FUSION_OPERATOR_ADD"), null, Messages.getString("FUSION_OPERATOR_ADD_TOOLTIP")); //$NON-NLS-1$ //$NON-NLS-2$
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
            		// Masking with 0xFFFF reads each short as unsigned 0..65535, so a stored -1
            		// counts as 65535 and the sum can reach 131070.
            		int v=(in1[so+x]&0xFFFF) + (in2[so+x]&0xFFFF);

            		// The clamp keeps the result within maxDiffData. The short cast below keeps
            		// only the low 16 bits, so a clamp value above 65535 would not bound the
            		// stored value.
            		if (v>maxDiffData)
            		{
            			v=maxDiffData;
            		}

            		out[o+x]=(short)v;
                }
            }
		}
		else
		{
            // Here in1 is at least as long as out, so inputs and output are addressed by the same
            // offset o.
            for (int y=0; y<height; y++)
            {
            	int o=ofs+y*line;
            	for (int x=0; x<width; x++)
	            {
            		int v=(in1[o+x]&0xFFFF) + (in2[o+x]&0xFFFF);

            		if (v>maxDiffData)
            		{
            			v=maxDiffData;
            		}

            		out[o+x]=(short)v;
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
            		// Clamping before the lookup keeps the table index between subLutOfs and
            		// subLutOfs plus maxDiffData (or plus 131070 if that is smaller), and subLut
            		// must hold entries across that range.
            		int v=(in1[so+x]&0xFFFF) + (in2[so+x]&0xFFFF);

            		if (v>maxDiffData)
            		{
            			v=maxDiffData;
            		}
                

            		out[o+x]=subLut[v+subLutOfs]; 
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
            		int v=(in1[o+x]&0xFFFF) + (in2[o+x]&0xFFFF);

            		if (v>maxDiffData)
            		{
            			v=maxDiffData;
            		}
                

            		out[o+x]=subLut[v+subLutOfs]; 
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
         		// Bytes are masked to 0..255, so the raw sum ranges 0..510 before clamping.
         		int v=(in1[so+x]&0xFF) + (in2[so+x]&0xFF);

         		if (v>maxDiffData)
	       			{
         			v=maxDiffData;
	       			}

         		// The byte cast keeps the low 8 bits of the clamped sum.
         		out[o+x]=(byte)v;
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
         		int v=(in1[o+x]&0xFF) + (in2[o+x]&0xFF);

         		if (v>maxDiffData)
	       			{
         			v=maxDiffData;
	       			}

         		out[o+x]=(byte)v;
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
         		int v=(in1[so+x]&0xFF) + (in2[so+x]&0xFF);
         		
         		// Data is unsigned
         		if (v>maxDiffData)
         		{ 
         			v=maxDiffData;
         		}

         		// With byte inputs the lookup index stays within subLutOfs plus the smaller of 510
         		// and maxDiffData.
         		out[o+x]=subLut[v+subLutOfs];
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
         		int v=(in1[o+x]&0xff) + (in2[o+x]&0xff);

         		if (v>maxDiffData)
         		{
         			v=maxDiffData;
         		}
					
         		out[o+x]=subLut[v+subLutOfs];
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
	       			// Each channel is added in place within its own byte. The low byte sums to at
	       			// most 510 and is capped at 255. The second byte is capped at 65280 (0xFF00),
	       			// and the third at 16711680 (0xFF0000). Example: low bytes 0xC0 and 0x80 sum
	       			// to 320, giving 255. The top byte of both inputs is dropped, so out's top
	       			// byte is always zero.
	       			int r=(in1[so+x]&0xFF) + (in2[so+x]&0xFF);
	       			if (r>255)
	       			{ 
	       				r=255;
	       			}
	       			
	       			int g=(in1[so+x]&0xFF00) + (in2[so+x]&0xFF00);
	       			if (g>65280)
	       			{ 
	       				g=65280;
	       			}

	       			int b=(in1[so+x]&0xFF0000) + (in2[so+x]&0xFF0000);
	       			if (b>16711680)
	       			{ 
	       				b=16711680;
	       			}

	       			// The channels can be OR-ed without interfering because each clamped value
	       			// lies entirely inside its own byte.
	       			out[o+x]=r | g | b;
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
         			int r=(in1[o+x]&0xff) + (in2[o+x]&0xff);
         			if (r>255)
         			{ 
         				r=255;
         			}
					
         			int g=(in1[o+x]&0xFF00) + (in2[o+x]&0xFF00);
         			if (g>65280)
         			{ 
         				g=65280;
         			}

         			int b=(in1[o+x]&0xFF0000) + (in2[o+x]&0xFF0000);
         			if (b>16711680)
         			{ 
         				b=16711680;
         			}

         			out[o+x]=r | g | b;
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
		// Runs only when in1, in2 and out have equal length; otherwise nothing is written. Source
		// and destination share the offset ofs plus y times line.
		if (in1.length==out.length && out.length==in2.length){
			for (int y=0; y<height; y++) {
				int so=ofs+y*line;
				int o=ofs+y*line;
				for (int x=0; x<width; x++) {
					// Addition binds tighter than the mask, so the sign-extended short plus its
					// offset is wrapped to 0..65535. For example, -1 with offset 0 gives 65535,
					// and 100 with offset 32768 gives 32868.
					int v1=subLutIn1[in1[so+x]+subLutOfsIn1&0xffff];
					int v2=subLutIn2[in2[so+x]+subLutOfsIn2&0xffff];
					
					// red
					int r1=v1&0xff0000;
					int r2=v2&0xff0000;
					// In this overload bits 16..23 of the table value are treated as red. Each
					// channel is a saturating sum held in its own byte, and the table values' top
					// byte is discarded.
					int rf=Math.min(r1+r2, 0xff0000);
					
					// green
					int g1=v1&0xff00;
					int g2=v2&0xff00;
					int gf=Math.min(g1+g2, 0xff00);
					
					// blue
					int b1=v1&0xff;
					int b2=v2&0xff;
					int bf=Math.min(b1+b2, 0xff);
					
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
