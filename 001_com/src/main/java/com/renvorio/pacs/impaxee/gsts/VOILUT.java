/*
 * Builds a 16-bit VOI lookup table over 2^bits input values. When the window definition has an
 * MLUT, it expands the source table directly; otherwise it maps each stored value through rescale
 * slope and intercept into the source table. Both paths then run the same optional rescaling of
 * entries. Monotonicity is computed once and cached, and isMonotoneous returns the cached value
 * instead of recomputing it.
 */
package com.renvorio.pacs.impaxee.gsts;

import com.dordarex.jvision.image.WindowDef;

class VOILUT extends LUT
{

	private boolean monotoneous = false;

	public VOILUT(com.renvorio.pacs.data.shared.lut.ILookupTable lut, int bits, boolean voiLutStartSigned, boolean fixVOILUT, boolean fixMODLUT,
			WindowDef rsDef, boolean dataValuesSigned)
	{
		super(lut.getOutputBits(), bits, voiLutStartSigned, lut.getLUTDescription());
		if (rsDef.getMLUT() != null)
		{
			int[] lutData = lut.getFullLUT(bits, voiLutStartSigned);
			data = new short[lutData.length];
			for (int i = 0; i < lutData.length; i++)
			{
				data[i] = (short) lutData[i];
			}
			fixLUTs(fixVOILUT, fixMODLUT);
		}
		else
		{
			int[] lutData = lut.getLUT();
			int[] lutDataRange = lut.getLUTInputRange(voiLutStartSigned);
			int size = 1 << bits;
			data = new short[size];
			double slope = rsDef.getSlope();
			double intercept = rsDef.getIntercept();
			// Offset that turns an array index into a stored value; signed 12-bit input gives
			// 2048, so index 0 is value -2048.
			int signBitTest = voiLutStartSigned ? 1 << (bits - 1) : 0;

			for (int i = 0; i < size; i++)
			{
				int dataValue = i - signBitTest;
				double logicalDouble = dataValue * slope + intercept;

				int logicalValue;
				// Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
				if (logicalDouble < 0)
					logicalValue = -(int) (-logicalDouble + 0.5d);
				else
					logicalValue = (int) (logicalDouble + 0.5d);
				int o = 0;
				// Logical values outside the source input range clamp to its first or last entry.
				if (logicalValue <= lutDataRange[0])
				{
					o = lutData[0];
				}
				else if (logicalValue >= lutDataRange[1])
				{
					o = lutData[lutData.length - 1];
				}
				else
				{
					o = lutData[logicalValue - lutDataRange[0]];
				}
				data[i] = (short) o;
			}
			fixLUTs(fixVOILUT, fixMODLUT);
		}
		monotoneous = checkMonotoneous();
	}


	private void fixLUTs(boolean fixVOILUT, boolean fixMODLUT)
	{
		if (data.length > 0)
		{
			int max = data[0] & 0xFFFF;
			for (int i = 1; i < data.length; i++)
			{
				if ((data[i] & 0xFFFF) > max)
					max = data[i] & 0xFFFF;
			}
			if (fixVOILUT && bitsOut == 16 && bitsIn < 16 && max <= (1 << bitsIn))
			{
				int sh = 16 - bitsIn;
				for (int i = 0; i < data.length; i++)
					data[i] <<= sh;
			}
			if (fixMODLUT && max > (1 << bitsOut))
			{
				int sh = 1;
				// Finds the smallest shift that brings max to at most 2^bitsOut; max 65535 with 12
				// output bits needs a shift of 4.
				while ((max >> sh) > (1 << bitsOut))
				{
					sh++;
				}
				for (int i = 0; i < data.length; i++)
					data[i] = (short) ((data[i] & 0xFFFF) >>> sh);
			}
		}
	}

	@Override
	public boolean isMonotoneous()
	{
		return monotoneous;
	}

	private boolean checkMonotoneous()
	{
		// Constant, single-entry and empty tables raise neither flag, so they count as not
		// monotoneous.
		boolean rising = false;
		boolean falling = false;
		for (int i = 1; i < data.length; i++)
		{
			int diff = (data[i] & 0xFFFF) - (data[i - 1] & 0xFFFF);
			if (diff > 0)
				rising = true;
			if (diff < 0)
				falling = true;
		}
		// the LUT is considered monotoneous if only one of the two flags is raised
		return rising ^ falling;
	}

}
