/*
 * Maps stored pixel values to ARGB colors through a color transfer function kept in step with a
 * grayscale transformation sequence (gsts), which holds the window definition and presentation
 * LUT. Constructors build gsts and the transfer function, align the inversion flags and fill the
 * rgb table with makeLut. setWindow and set rescale or replace the function and mark the table
 * stale. getRGB and getMinimumRampColor then rebuild it lazily on their next call. storeTo encodes
 * the function's control handles as segmented red, green, blue and alpha palette LUTs in a DICOM
 * dataset.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gsts.ILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DordarexPaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.tf.function.ControlHandle;
import com.dordarex.jvision.tf.function.TransferFunctionFactory;
import com.dordarex.util.TicketOffice;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Iterator;

import org.dcm4che3.data.Attributes;

public class GeneralWindowTransferFunction extends WindowTransferFunction implements Serializable
{
	private static final long serialVersionUID = -809283826003587180L;

	/**
	 * Source of the ARGB lut and offset that makeLut resamples; window changes rescale it in
	 * place.
	 */
	private com.dordarex.jvision.tf.function.TransferFunction transferFunction;
	/**
	 * Set whenever the transfer function changes so the next getRGB or getMinimumRampColor
	 * rebuilds rgb; cleared after that rebuild.
	 */
	private boolean windowModified = false;
	
	/**
	 * Creates a GeneralWindowTransferFunction object using the same
	 * lut container for the gray and the color values.
	 * @param    lutc   the lut container of the gray and color values
	 * @param    highbit the data's high bit
	 * @param    inverse  determines if grayscale is inverted
	 * @param    signed indicates if data is in signed format
	 */
	public GeneralWindowTransferFunction(ILUTContainer lutc, int highbit,
			boolean inverse, boolean signed)
	{
		this(lutc, lutc, highbit, inverse, signed, false);
	}
	
	/**
	 * Creates a GeneralWindowTransferFunction object from the gray lut container
	 * and the palette color lut of the color lut container.
	 * @param    graylutc   the lut container of the gray values
	 * @param    colorlutc   the lut container of the color values
	 * @param    highbit the data's high bit
	 * @param    inverse  determines if grayscale is inverted
	 * @param    signed indicates if data is in signed format
     * @param    takeWindowLevelFromColor set window/level from color lutc or from transfer function
	 */
	public GeneralWindowTransferFunction(ILUTContainer graylutc, ILUTContainer colorlutc, int highbit,
			boolean inverse, boolean signed, boolean takeWindowLevelFromColor)
	{
		gsts = new GrayScaleTransformationSequence(graylutc, highbit, inverse, signed);
		
		// The color map comes from the color container's palette LUT, and its inversion overrides
		// the inverse argument for both gsts and this object.
		transferFunction = TransferFunctionFactory.createTransferFunction(colorlutc.getPaletteColorLUT());
		gsts.setInversion(transferFunction.isInverted());
		setInverted(transferFunction.isInverted());
		
		// The window is only moved when two distinct containers are passed; with a single
		// container the window gsts built from it stays.
		if (colorlutc != graylutc) {
			if (colorlutc.getVOILUT() != null && colorlutc.getVOILUT().hasWindow() && takeWindowLevelFromColor)
			{
				WindowDef wd = new WindowDef(colorlutc, highbit, signed);

				gsts.getWindowDef().setCenter(wd.getCenter());
				gsts.getWindowDef().setWidth(wd.getWidth());
			}
			else
			{
				// Fallback window spans the function's positions: for min 100 and max 500 the
				// center becomes 300.0 and the width 400.
				int max = transferFunction.getMaxPosition();
				int min = transferFunction.getMinPosition();
				
				gsts.getWindowDef().setCenter((max+min) / 2.);
				gsts.getWindowDef().setWidth(max - min);
			}
			// apply the changed center and width to the sequence and the transfer function
			setWindow(gsts.getWindowDef());
		}
		
		// Built last so rgb reflects the final window and inversion.
		makeLut(transferFunction.getArgbLut(), transferFunction.getOffset());
	}
	
	public GeneralWindowTransferFunction(GeneralWindowTransferFunction gwtf)
	{
		// windowModified is not copied and stays false, so the copied rgb is served as-is until
		// the clone's window changes.
		if (rgb == null || rgb.length != gwtf.rgb.length) rgb = new int[gwtf.rgb.length];
		System.arraycopy(gwtf.rgb, 0, rgb, 0, rgb.length);
		transferFunction = gwtf.transferFunction.clone();
		gsts = new GrayScaleTransformationSequence(gwtf.gsts);
		setInverted(gwtf.isInverted());
	}
	
	public GeneralWindowTransferFunction(com.dordarex.jvision.tf.function.TransferFunction tf, ILUTContainer lutc, int highbit, boolean signed) 
	{
		boolean isInverted = false;
		// Only containers that also carry image information supply an inversion; any other
		// container counts as not inverted.
		if(lutc instanceof IImageInformation) 
		{
			isInverted = ((IImageInformation)lutc).isInverse();
		}
		
		gsts = new GrayScaleTransformationSequence(lutc, highbit, isInverted, signed);
		
		// An inverted image keeps its own inversion in gsts, while this object's flag always
		// follows the transfer function.
		if(!isInverted)gsts.setInversion(tf.isInverted());
		setInverted(tf.isInverted());
		
		this.transferFunction = tf;
		makeLut(tf.getArgbLut(), tf.getOffset());
	}
	
	public String getUID()
	{
		return transferFunction.getInstanceUID();
	}
	
	@Override
	public int getGrays() {return gsts.getWindowDef().getGrays();}

    public void setModified(boolean modified)
    {
        windowModified = modified;
    }
	
	@Override
	public void setWindow(WindowDef w)
    {
        gsts.setWindow(w);
        scaleTransferFunction(w);
    }
    
    private void scaleTransferFunction(WindowDef w)
    {
		// Center and width are rounded half up for non-negative values (127.5 becomes 128). The
		// fresh stamp makes getUpdateID report a change.
		transferFunction.scale((int) (w.getCenter() + 0.5), (int) (w.getWidth() + 0.5));
		windowModified = true;
		tusi = (int) TicketOffice.getNewStamp();
    }
    
    public void scaleToCurrentWindow()
    {
        scaleTransferFunction(getWindowDef());
    }
    
	public com.dordarex.jvision.tf.function.TransferFunction getFunction() {return transferFunction;}
	
    @Override
    public int[] getRGB(boolean inv)
    {
		// Lazy rebuild: several window changes in a row cost only one makeLut.
		if (windowModified)
		{
			makeLut (transferFunction.getArgbLut(), transferFunction.getOffset());
			windowModified = false;
		}
    	return rgb;
    }
    
    @Override
    public int getMinimumRampColor() {
		if (windowModified)
		{
			makeLut (transferFunction.getArgbLut(), transferFunction.getOffset());
			windowModified = false;
		}
		// Falls back to the superclass color when no table exists.
		if (rgb != null && rgb.length > 0) return rgb[0];
		else return super.getMinimumRampColor();
    }
	
	/**
	 * The new function is used at its own scale; scaleToCurrentWindow fits it to the current
	 * window.
	 */
	public void set(com.dordarex.jvision.tf.function.TransferFunction tf)
	{
		transferFunction = tf;
		gsts.setInversion(tf.isInverted());
		setInverted(tf.isInverted());
		windowModified = true;
		tusi = (int) TicketOffice.getNewStamp();
	}
	
	/**
	 * Returns the time-update-stamp of the colorLut(sequence).
	 */
	@Override
	public int getUpdateID() { return tusi;}
	
	/**
	 * Fills rgb with one color per gray level, indexed from lutStart shifted by the gsts offset;
	 * offset 1024 with 4096 grays gives lutStart -1024, lutEnd 3072 and 4096 entries. Levels below
	 * the function's data start get the first lut color, and levels from its data end upward get
	 * the last. The span between is resampled from the lut by logical value. Inversion and the
	 * presentation LUT are applied afterwards.
	 */
	private void makeLut(int[] lut, int offset)
	{
		WindowDef wd = gsts.getWindowDef();
		int lutStart = -gsts.getOffset();
		int lutEnd = wd.getGrays() - gsts.getOffset();
		int lutLength = lutEnd - lutStart;
		int tfLutStart = offset;
		int tfLutLength = lut.length;
		int tfLutEnd = tfLutStart + tfLutLength;
		int dataTfLutStart = (int)wd.logicalToData(tfLutStart);
		int dataTfLutEnd = (int)wd.logicalToData(tfLutEnd);
		
		// Clamps the function's data range to the table end so the fill loops cannot run past rgb.
		if (dataTfLutStart > lutEnd) dataTfLutStart = lutEnd;
		if (dataTfLutEnd > lutEnd) dataTfLutEnd = lutEnd;
		
		if (rgb == null || rgb.length != lutLength) rgb = new int[lutLength];
		
		// fill lowest part
		if (lutStart < dataTfLutStart)
		{
			for (int i = lutStart; i < dataTfLutStart; i++)
			{
				rgb[i - lutStart] = lut[0];
			}
		}
		
		// fill highest part
		if (lutEnd > dataTfLutEnd)
		{
			for (int i = dataTfLutEnd; i < lutEnd; i++)
			{
				rgb[i - lutStart] = lut[lut.length-1];
			}
		}
		
		// fill linear increasing part
		int minIndex = Math.min(dataTfLutEnd, lutEnd);
		double start = wd.dataToLogical(dataTfLutStart) - offset;
		double end = wd.dataToLogical(minIndex) - offset;
		double delta = end - start;
		double runLength = minIndex-dataTfLutStart;
		
		// Starts no lower than lutStart so a function beginning below the data range never indexes
		// before rgb; i still counts from dataTfLutStart so the ramp stays aligned.
		int startIndex = Math.max(dataTfLutStart, lutStart);
		for (int i = startIndex; i < minIndex; i++)
		{
			// Example: start 0, delta 255, dataTfLutStart 100 and runLength 200 give, for i 200,
			// 255*100/200 = 127.5, truncated to 127; indices outside the lut clamp to its ends.
			int index = (int)(start+delta*(i-dataTfLutStart)/runLength);
			if (index < 0) rgb[i - lutStart] = lut[0];
			else if (index >= lut.length) rgb[i - lutStart] = lut[lut.length-1];
			else rgb[i - lutStart] = lut[index];
		}
		
		if (isInverted()) {
			for (int i = 0; i < rgb.length; i++) {
				// XOR with 0x00ffffff flips red, green and blue and keeps alpha, so 0xff102030
				// becomes 0xffefdfcf.
				rgb[i] = rgb[i] ^ 0x00ffffff;
			}
		}		
		
		applyPresentationLut();
	}
	
	/**
	 * Remaps colors inside the data window through the presentation LUT, read as unsigned 16-bit
	 * values; entries outside [lower, upper) stay as they are. With lower 0, upper 256 and a
	 * 4096-entry PLUT running 0 to 4095, j 255 reads idx 4095 and takes the color at 255. Reads
	 * come from the temp snapshot so remapped entries never feed later ones.
	 */
	private void applyPresentationLut()
	{
		ILUT PLUT = gsts.getPresentationLUT();
		if (PLUT == null) return;

		int width_2 = gsts.getWindowDef().getDataWidth() >> 1;
		int center = gsts.getWindowDef().getDataCenter();
		int lower = center - width_2;
		int upper = center + width_2;
		
		if (lower < 0) lower = 0;
		if (upper > rgb.length) upper = rgb.length;
		
		int[] corr = new int[rgb.length];
		
		short[] plut = PLUT.getData();
		
		double scale = (double)(upper - lower - 1) / ((plut[plut.length-1]&0xffff) - (plut[0]&0xffff));
		double shi = (double)(plut.length-1) / (upper - lower - 1);
		
		for (int j = lower; j < upper; j++)
		{
			int idx = (int) ((j-lower)*shi);
			corr[j] = (int) (lower + (plut[idx]&0xffff)*scale);
		}
		
		int[] temp = new int[rgb.length];
		System.arraycopy(rgb, 0, temp, 0, rgb.length);
		
		for (int i = lower; i < upper; i++)
		{
			rgb[i] = temp[corr[i]];
		}
	}
	
	public void setInverted(boolean inv) {inverted = inv;}
	
	/**
	 * Encodes one channel's control handles as a DICOM segmented LUT of triples (opcode, length,
	 * value). The first handle becomes a discrete segment of length 1, and each further handle
	 * becomes a linear segment. index selects the bit shift in SHIFTS, and type selects which
	 * handles to read. lutData receives the descriptor: entry count, first handle position and 16
	 * bits per entry.
	 */
	private char[] getSegmentedLut(int[] lutData, int index, int type)
	{
		lutData[0] = rgb.length;
		lutData[1] = 0;
		lutData[2] = 16;
		Collection<ControlHandle> c = transferFunction.getHandles(type);
		char[] sLut = new char[c.size()*3];
		Iterator<ControlHandle> i = c.iterator();
		int idx = 0;
		int lastPos = 0;
		
		if (i.hasNext())
		{
			ControlHandle ch = i.next();
			int value = ch.getValue();
			sLut[idx++] = (char)0;
			sLut[idx++] = (char)1;
			sLut[idx++] = (char)((value >> com.dordarex.jvision.tf.function.TransferFunction.SHIFTS[index]) & 0xff);
			// Copies the 8-bit value into the high byte too, so 0x7f becomes 0x7f7f across the
			// 16-bit range.
			sLut[idx-1] |= sLut[idx-1] << 8;
			lutData[1] = lastPos = ch.getPosition();
		}
		lutData[1] = lastPos;
		
		while (i.hasNext())
		{
			ControlHandle ch = i.next();
			int newPos = ch.getPosition();
			int value = ch.getValue();
			
			sLut[idx++] = (char)1;
			// Length is the distance from the previous handle masked to 16 bits, so handles at 100
			// and 164 give 64.
			sLut[idx++] = (char)((newPos - lastPos) & 0xffff);
			sLut[idx++] = (char)((value >> com.dordarex.jvision.tf.function.TransferFunction.SHIFTS[index]) & 0xff);
			sLut[idx-1] |= sLut[idx-1] << 8;
			lastPos = newPos;
		}
		
		return sLut;
	}

	@Override
	public WindowTransferFunction getClone()
	{
		return new GeneralWindowTransferFunction(this);
	}
	
	private void storeTo(PaletteColorLUTModule pclm)
	{
		if (pclm == null) return;
		
		int[] lutData = new int[3];
		char[] segmentedLut = null;

		// Red, green and blue read the same handle type and differ only in the SHIFTS index.
		segmentedLut = getSegmentedLut(lutData, 4, 7);
		pclm.setRedPaletteColorLookupTableDescriptor(lutData);
		pclm.setSegmentedRedPaletteColorLookupTableData(toBytesLE(segmentedLut));
		
		segmentedLut = getSegmentedLut(lutData, 2, 7);
		pclm.setGreenPaletteColorLookupTableDescriptor(lutData);
		pclm.setSegmentedGreenPaletteColorLookupTableData(toBytesLE(segmentedLut));
		
		segmentedLut = getSegmentedLut(lutData, 1, 7);
		pclm.setBluePaletteColorLookupTableDescriptor(lutData);
		pclm.setSegmentedBluePaletteColorLookupTableData(toBytesLE(segmentedLut));
	}
	
	private DordarexPaletteColorLUTModule createDordarexLUT() 
	{
		DordarexPaletteColorLUTModule lutModule = new DordarexPaletteColorLUTModule();
		storeTo(lutModule);
		int[] lutData = new int[3];
		char[] segmentedLut = null;
		
		segmentedLut = getSegmentedLut(lutData, 8, 8);
		lutModule.setAlphaPaletteColorLookupTableDescriptor(lutData);
		lutModule.setSegmentedAlphaPaletteColorLookupTableData(toBytesLE(segmentedLut));
		
		return lutModule;
	}

	//returns a little endian byte array of the char array
	private byte[] toBytesLE(char[] c)
	{
		// Two bytes per char with the low byte first, so 0x7f80 is written as 0x80, 0x7f.
		ByteBuffer bb = ByteBuffer.allocate(c.length*2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.asCharBuffer().put(c);
		return bb.array();
	}

	@Override
	public void storeTo(Attributes dataset) 
	{
		// Superclass attributes go first, then the palette module with red, green, blue and alpha
		// segmented LUTs.
		super.storeTo(dataset);
		DordarexPaletteColorLUTModule dordarexLUT = createDordarexLUT();
		if (dordarexLUT != null) dordarexLUT.writeTo(dataset);
	}

	public void setSOPInstanceUID(String instanceUID)
	{
		transferFunction.setSOPInstanceUID(instanceUID);
	}
}
