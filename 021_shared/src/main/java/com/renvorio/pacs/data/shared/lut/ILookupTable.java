/*
 * Exposes a lookup table's entries, full expansion, input and output ranges, descriptor,
 * description and output bits.
 */
package com.renvorio.pacs.data.shared.lut;

public interface ILookupTable {

	int[] getLUT();

	int[] getFullLUT(int allocatedBits, boolean support256RGBLUT);

	int[] getLUTInputRange(boolean isRgb);

	int[] getLUTOutputRange();

	String getLUTDescription();

	int getOutputBits();

	int[] getLUTDescriptor();

}
