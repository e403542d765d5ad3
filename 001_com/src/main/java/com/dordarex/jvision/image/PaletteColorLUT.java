/*
 * Expands the red, green and blue tables of a colour lookup table source for the stored bit depth
 * and cuts each to 8 bits. It serves them as a cached packed RGB table, optionally inverted, and
 * storeTo writes the same bytes back as a Palette Color LUT module.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;

import org.dcm4che3.data.Attributes;

public class PaletteColorLUT extends WindowTransferFunction
{
	protected byte[] ccRed;
	protected byte[] ccGreen;
	protected byte[] ccBlue;
	protected ILookupTable redLUT, greenLUT, blueLUT;
	/**
	 * Index forced to black, or to white when inverted, in the packed table; -1 means none.
	 */
	protected int paddingValue = -1;
	private final boolean useNearestNeighbourInterpolation;
	
	
	PaletteColorLUT(IColorLookupTableSource clts, int storedBits, boolean useNearestNeighbourInterpolation)
	{
		// One entry per stored value, e.g. 12 stored bits gives 1 << 12 = 4096.
		super(1 << storedBits);
		redLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Red);
		greenLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Green);
		blueLUT = clts.getLookupTable(IColorLookupTableSource.Channel.Blue);
		int[] cccRed = redLUT.getFullLUT(storedBits, false);
		int[] cccGreen = greenLUT.getFullLUT(storedBits, false);
		int[] cccBlue = blueLUT.getFullLUT(storedBits, false);
		// The shift drops the bits above 8: with 16 output bits, shift 8 turns 0xABCD into 0xAB,
		// and 8 output bits keep values unchanged.
		ccRed = convert(cccRed, redLUT.getOutputBits() - 8);
		ccGreen = convert(cccGreen, greenLUT.getOutputBits() - 8);
		ccBlue = convert(cccBlue, blueLUT.getOutputBits() - 8);
		this.useNearestNeighbourInterpolation = useNearestNeighbourInterpolation;
	}

	PaletteColorLUT(PaletteColorLUT original)
	{
		super(original);
	    redLUT = original.redLUT;
	    greenLUT = original.greenLUT;
	    blueLUT = original.blueLUT;
	    ccRed = original.ccRed;
	    ccGreen = original.ccGreen;
	    ccBlue = original.ccBlue;
	    useNearestNeighbourInterpolation = original.useNearestNeighbourInterpolation;
	}
	
	private byte[] convert(int[] src, int shift)
	{
		byte[] dst = new byte[src.length];
		for (int i = 0; i < src.length; i++)
		{
			dst[i] = (byte) ((src[i] >> shift) & 0xff);
					
		}
		return dst;
	}
	
	public int[] getRGB(boolean inv)
	{
		if (rgb == null)
		{
			rgb = new int[ccRed.length];
			modified = true;
		}
		// Rebuilds only when the inversion request differs from the last build or the table is
		// marked modified; otherwise the cached array is returned as is.
		if (inv != inverted || modified)
		{
			tusi++;
			if (!inv)
			{
				// Packs each entry as 0xRRGGBB, masking bytes to 0..255 so values above 127 don't
				// sign-extend.
				for (int i = 0; i < ccRed.length; i++)
					rgb[i] = ((ccRed[i] & 0xff) << 16) | ((ccGreen[i] & 0xff) << 8) | (ccBlue[i] & 0xff);
				if (paddingValue != -1 && paddingValue < ccRed.length)
					rgb[paddingValue] = 0;
			}
			else
			{
				// Inverts each channel as 255 minus its value, e.g. red 0x30 becomes 0xCF.
				for (int i = 0; i < ccRed.length; i++)
					rgb[i] = ((255 - (ccRed[i] & 0xff)) << 16) | ((255 - (ccGreen[i] & 0xff)) << 8)
							| (255 - (ccBlue[i] & 0xff));
				if (paddingValue != -1 && paddingValue < ccRed.length)
					rgb[paddingValue] = 0xffffff;
			}
			inverted = inv;
		}
		return rgb;
	}

	/**
	 * Saves the Palette Color lookup tables into the given dataset.
	 */
	public void storeTo(Attributes dataset)
	{
		PaletteColorLUTModule pclm = new PaletteColorLUTModule();
		// Descriptor is entry count, first mapped value 0 and 8 bits per entry, matching the byte
		// tables whatever the source output bits.
		pclm.setRedPaletteColorLookupTableDescriptor(new int[] { ccRed.length, 0, 8 });
		pclm.setRedPaletteColorLookupTableData(ccRed);
		pclm.setGreenPaletteColorLookupTableDescriptor(new int[] { ccGreen.length, 0, 8 });
		pclm.setGreenPaletteColorLookupTableData(ccGreen);
		pclm.setBluePaletteColorLookupTableDescriptor(new int[] { ccBlue.length, 0, 8 });
		pclm.setBluePaletteColorLookupTableData(ccBlue);
		pclm.writeTo(dataset);
	}

	public WindowDef getWindowDef()
	{
		return null;
	}
	
	@Override
	public boolean useNearestNeighbourInterpolation()
	{
		return useNearestNeighbourInterpolation;
	}
}
