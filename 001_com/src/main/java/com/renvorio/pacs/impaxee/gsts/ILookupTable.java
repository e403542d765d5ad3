package com.renvorio.pacs.impaxee.gsts;

/**
 * A lookup table that can be chained behind a predecessor table; the table spans 2^inputBits
 * entries starting at the input offset.
 */
public interface ILookupTable
{

	/**
	 * Returns the number of bits used for an index into this LUT. The number of
	 * elements of the table array is 2^inputBits.
	 * 
	 * @return number of input bits
	 */
	public int getInputBits();

	/**
	 * Returns the number of bits used for each data value in this LUT.
	 * 
	 * @return number of output bits
	 */
	public int getOutputBits();

	/**
	 * Returns the minimum value produced by this LUT. This value is determined
	 * by the first entry of the table array only and doesn't depend on the bits
	 * per pixels used to output the data.
	 * 
	 * @return minimum value of this LUT
	 */
	public int getMinOutput();

	/**
	 * Returns the maximum value produced by this LUT. This value is determined
	 * by the last entry of the table array only and doesn't depend on the bits
	 * per pixels used to output the data.
	 * 
	 * @return maximum value of this LUT
	 */
	public int getMaxOutput();

	/**
	 * Returns the offset of the valid input pixel range. The input range
	 * <code>[inMin, inMax]</code> of this LUT is
	 * <code>[offset, offset + 2^inputBits-1]</code>. If the input range is
	 * signed, the offset is negative. For example, an input range of
	 * <code>[0, 255]</code> is determined by an offset of 0 and an input bits
	 * value of 8. An input range of <code>[-32768, -98]</code> is determined by
	 * an offset of -32768 and an input bits value of 15, the range
	 * <code>[12000, 18000]</code> by an offset of 12000 and an input bits value
	 * of 13. The latter example isn't standard conform (input range can't be
	 * larger than 2^15 and a smaller input bits value must be used).
	 * 
	 * @return offset of this LUT
	 */
	public int getOffset();


	/**
	 * Returns the data array of the resulting LUT. The returned array is
	 * exactly <code>2^inputBits</code> long.
	 * 
	 * @return resulting LUT
	 */
	public int[] getTable();

	/**
	 * Sets the table whose output feeds this one; implementations may keep it for chained
	 * evaluation.
	 */
	public void setPredecessor(ILookupTable predecessor);

}
