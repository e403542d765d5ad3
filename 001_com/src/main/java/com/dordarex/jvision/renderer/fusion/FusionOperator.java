/*
 * Defines the contract for operators that combine two pixel buffers into one output buffer, and
 * carries the name, icon and tooltip under which an operator is offered as a pluggable component.
 * Callers either call one of the typed fuse overloads directly or pass untyped inputs to the
 * generic fuse, which checks the runtime array types and forwards to one of four protected _fuse
 * overloads. Each of those overloads maps every input through its own lookup table. The name
 * serves as both toString and component name, and getInstance hands back the object itself, so one
 * shared instance serves every caller.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.info.IImageState;

/**
 * Fusion operator
 */
public abstract class FusionOperator implements PluggableComponent
{
	/**
	 * Shared with every subclass; the generic fuse uses it to report input pairs it cannot
	 * dispatch.
	 */
	protected static ALogger log=ALogger.getLogger(FusionOperator.class);
	
	private String operatorName;
	private TIcon icon;
	private String toolTip;
	
	/**
	 * The icon may be null; both subclasses shown pass null here.
	 */
	public FusionOperator(String operatorName, TIcon icon, String toolTip)
	{
		this.operatorName=operatorName;
		this.toolTip=toolTip;
		this.icon=icon;
	}
	
	/**
	 * @return true if operator needs the LUTs to be used after combining pixels, false if not. Default is true
	 */
	public boolean postLutPreferred()
	{
		// Subclasses override this to return false when the lookup table should not be applied
		// after their combined value is produced.
		return true;
	}
	
	/**
     * Fuse two images into one.
     *
     * @param in1         image 1
		 * @param in2         image 2
		 * @param out         result
		 * @param width       width
		 * @param height      height
		 * @param ofs         offset
		 * @param line        line offset
		 * @param maxDiffData max diff data
		 * @param ist1        image1 state
		 * @param ist2        image2 state
     */
	abstract public void fuse(short[] in1, short[] in2, short[] out,
				int width, int height, int ofs, int line, int maxDiffData, 
				IImageState ist1, IImageState ist2);
	abstract public void fuse(byte[] in1, byte[] in2, byte[] out,
				int width, int height, int ofs, int line, int maxDiffData, 
				IImageState ist1, IImageState ist2);
	abstract public void fuse(byte[] in1, byte[] in2, int[] out,
            int[] subLut, int subLutOfs,
				int width, int height, int ofs, int line, int maxDiffData, 
				IImageState ist1, IImageState ist2);
	abstract public void fuse(int[] in1, int[] in2, int[] out,
				int width, int height, int ofs, int line, int maxDiffData, 
				IImageState ist1, IImageState ist2);
    /**
     * Each input comes with its own lookup table and offset, and out receives packed int pixels.
     * The four checks cover every pairing of byte[] and short[], with each input's table staying
     * with that input. Any other pairing, including an int[] or a null input, matches no branch,
     * so out is left unchanged and only a warning is logged.
     */
    public void fuse(Object in1, int[] subLutIn1, int subLutOfsIn1, Object in2, int[] subLutIn2, int subLutOfsIn2, int[] out,
            int width, int height, int ofs, int line, int maxDiffData, 
            IImageState ist1, IImageState ist2) {

        if ((in1 instanceof byte[]) && (in2 instanceof byte[])) {
            _fuse((byte[]) in1, subLutIn1, subLutOfsIn1,
                  (byte[]) in2, subLutIn2, subLutOfsIn2, out,
                  width, height, ofs, line, maxDiffData, ist1, ist2);
        } else if ((in1 instanceof short[]) && (in2 instanceof short[])) {
            _fuse((short[]) in1, subLutIn1, subLutOfsIn1,
                  (short[]) in2, subLutIn2, subLutOfsIn2, out,
                  width, height, ofs, line, maxDiffData, ist1, ist2);
        } else if ((in1 instanceof byte[]) && (in2 instanceof short[])) {
            _fuse((byte[]) in1, subLutIn1, subLutOfsIn1,
                  (short[]) in2, subLutIn2, subLutOfsIn2, out,
                  width, height, ofs, line, maxDiffData, ist1, ist2);
        } else if ((in1 instanceof short[]) && (in2 instanceof byte[])) {
            _fuse((short[]) in1, subLutIn1, subLutOfsIn1,
                  (byte[]) in2, subLutIn2, subLutOfsIn2, out,
                  width, height, ofs, line, maxDiffData, ist1, ist2);
        } else {
          // Concatenating the arrays prints Java's default array text (type code and hash), not
          // their contents.
          log.warn("FusionOperator: unsupported argument types "+in1+" "+in2);
        }
    }
    
    /**
     * Implemented by subclasses for the pairing chosen in the generic fuse. The two mixed-type
     * overloads below keep the argument order: the first input's type comes first.
     */
    abstract protected void _fuse(byte[] in1, int[] subLutIn1, int subLutOfsIn1, byte[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out,
            int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2);
    
    abstract protected void _fuse(short[] in1, int[] subLutIn1, int subLutOfsIn1, short[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out,
            int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2);
    
    abstract protected void _fuse(byte[] in1, int[] subLutIn1, int subLutOfsIn1, short[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out,
            int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2);
    
    abstract protected void _fuse(short[] in1, int[] subLutIn1, int subLutOfsIn1, byte[] in2, int[] subLutIn2, int subLutOfsIn2, int[] out,
            int width, int height, int ofs, int line, int maxDiffData, IImageState ist1, IImageState ist2);

	/**
	 * Short inputs, packed int output: the combined value is used as an index into subLut, shifted
	 * by subLutOfs.
	 */
	abstract public void fuse(short[] in1, short[] in2, int[] out,
                        int[] subLut, int subLutOfs,
				int width, int height, int ofs, int line, int maxDiffData, 
				IImageState ist1, IImageState ist2);

	/**
	 * The operator object itself is the component instance, so no copy is made per request.
	 */
	@Override
	public PluggableComponent getInstance() {
		return this;
	}
	
	@Override
	public String toString()
	{
		return operatorName;
	}

	@Override
	public String getComponentName() {
		return operatorName;
	}

    public String getToolTip()
    {
        return toolTip;
    }

    @Override
	public TIcon getIcon() {
		return icon;
	}

}
