package com.renvorio.pacs.impaxee.gsts;

/**
 * 16 bit Lookup table created from an beans LUT.
 * 
 */
class LUT implements ILUT
{

	protected short[] data;

	protected final int bitsOut;

	protected final int bitsIn;

	private String desc;

	private final boolean isSigned;

	LUT(ILUT lut)
	{
		// Copied so that later shifts or edits on this LUT leave the source LUT untouched.
		this.data = lut.getData().clone();
		this.bitsOut = lut.getBitsStored();
		this.bitsIn = lut.getBitsOfIndex();
		this.desc = lut.getDescription();
		this.isSigned = lut.isSigned();
	}

	LUT(com.renvorio.pacs.data.shared.lut.ILookupTable lut, int bits, boolean signed)
	{
		this(lut, bits, signed, false, false);
	}

	/**
	 * Builds a 16 bit table from the full LUT; the fix flags rescale values whose stored range
	 * does not match the declared output bits.
	 */
	LUT(com.renvorio.pacs.data.shared.lut.ILookupTable lut, int bits, boolean signed, boolean fixVOILUT,
			boolean fixMODLUT)
	{
		this(lut.getOutputBits(), bits, signed, lut.getLUTDescription());
		int[] lutData = lut.getFullLUT(bits, signed);
		data = new short[lutData.length];
		for (int i = 0; i < lutData.length; i++)
		{
			data[i] = (short) lutData[i];
		}
		if (data.length > 0)
		{
			// Values are read as unsigned 16 bit numbers, so 0xFFFF counts as 65535, not -1.
			int max = data[0] & 0xFFFF;
			for (int i = 1; i < data.length; i++)
			{
				if ((data[i] & 0xFFFF) > max)
					max = data[i] & 0xFFFF;
			}
			// A 16 bit VOI LUT whose values fit in the input range is widened to full 16 bits,
			// e.g. bitsIn 12 shifts left by 4.
			if (fixVOILUT && bitsOut == 16 && bitsIn < 16 && max <= (1 << bitsIn))
			{
				int sh = 16 - bitsIn;
				for (int i = 0; i < data.length; i++)
					data[i] <<= sh;
			}
			// Shifts right until the maximum fits the declared output bits, e.g. max 65535 with
			// bitsOut 12 needs a shift of 4.
			if (fixMODLUT && max > (1 << bitsOut))
			{
				int sh = 1;
				while ((max >> sh) > (1 << bitsOut))
				{
					sh++;
				}
				for (int i = 0; i < data.length; i++)
					data[i] = (short) ((data[i] & 0xFFFF) >> sh);
			}
		}
	}

	LUT(int bitsOut, int bitsIn, boolean isSigned, String desc)
	{
		this.bitsOut = bitsOut;
		this.bitsIn = bitsIn;
		this.desc = desc;
		this.isSigned = isSigned;
	}

	/**
	 * True when no step goes down or no step goes up; a flat or single-entry table counts as
	 * monotoneous.
	 */
	public boolean isMonotoneous()
	{
		int rising = 0;
		int falling = -1;
		for (int i = 1; i < data.length; i++)
		{
			int diff = (data[i] & 0xFFFF) - (data[i - 1] & 0xFFFF);
			rising |= diff; // will retain the sign bit of any diff value
			// diff - 1 is negative only for diff <= 0, so the sign bit survives only if no step
			// rises.
			falling &= (diff - 1); // keeps the sign bit only while every diff - 1 is negative
			// if at any iteration rising contains a negative number it means
			// that rising goes down and that the LUT is not absolutely ascending
			// same for falling if it contains a positive number it means that
			// falling goes up and that the LUT is not absolutely descending
		}
		// the LUT is considered monotoneous if rising is positive and falling is negative
		return (rising & 1 << 31) == 0 || (falling & 1 << 31) != 0;
	}

	public void setDescription(String d)
	{
		desc = d;
	}

	public String getDescription()
	{
		return desc;
	}

	public short[] getData()
	{
		return data;
	}

	public int getBitsStored()
	{
		return bitsOut;
	}

	public int getBitsOfIndex()
	{
		return bitsIn;
	}

	public int[] getLUTDescriptor()
	{
		// The first value mapped is the lowest index: 0 when unsigned, -2^(bitsIn-1) when signed.
		return new int[] { data.length, getFirstValueMapped(), bitsOut };
	}

	/***************************************************************************
	 * Use the element 1 of @see {@link #getLUTDescriptor()} as
	 * "first value mapped". Min value (negative for signed LUTs) starts at cell
	 * 0 of this array. Each value of data is stored as two bytes, least
	 * significant byte first.
	 */
	public byte[] getLUTData()
	{
		int entries = data.length;
		if (entries == 65536)
		{
			entries = 0;
		}

		// Two bytes per entry, low byte first, e.g. 0x1234 becomes 0x34, 0x12.
		byte[] d = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			d[i * 2] = (byte) (data[i] & 0xFF); // LSB
			d[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xFF); // MSB
		}
		return d;
	}

	public boolean isSigned()
	{
		return isSigned;
	}

	private int getFirstValueMapped()
	{
		// For 12 signed input bits this gives -2048.
		return isSigned() ? -(1 << (bitsIn - 1)) : 0;
	}
}
