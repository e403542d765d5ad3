package com.renvorio.pacs.impaxee.gsts;

/**
 * GSJax interface for a Lookup-Table
 */
public interface ILUT extends IWindowPreset
{

	/**
	 * Returns the 16bit LUT values. The length of the returned array depends on
	 * the number of LUT input bits.
	 */
	public short[] getData();

	/**
	 * Returns the number of bits of the LUT index. This value is NOT connected
	 * to the LUT-Descriptor.
	 */
	public int getBitsOfIndex();

	/**
	 * Returns the number of bits of the stored LUT values. This value is tied to
	 * the LUT-Descriptor.
	 */
	public int getBitsStored();

	/**
	 * Returns <code>true<code> if the LUT index is signed.
	 */
	public boolean isSigned();
	
	/** Returns <code>true</code> in case of a monotoneous INV LUT.*/
	public boolean isMonotoneous();

	/**
	 * Returns the LUT values packed as bytes, to be read together with getLUTDescriptor.
	 */
	public byte[] getLUTData();

	/**
	 * Returns the descriptor triple: entry count, first value mapped, bits per entry.
	 */
	public int[] getLUTDescriptor();
}
