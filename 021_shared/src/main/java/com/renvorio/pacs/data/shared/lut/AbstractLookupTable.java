package com.renvorio.pacs.data.shared.lut;

/**
 * Base implementation for {@link ILookupTable}s. It provides
 * the {@link #getFullLUT(int, boolean)} method which takes into
 * account the input range for the LUT and treats all pixels beyond
 * this range for their respective extremes.
 * 
 */
public abstract class AbstractLookupTable implements ILookupTable {

	@Override
	public int[] getFullLUT(final int bits, final boolean signed) {
		// One entry per stored value at this bit depth; for example, 12 bits gives 4096 entries.
		int len = 1 << bits;
		int[] fullLUT = new int[len];

		int[] lutDataRange = getLUTInputRange(signed);
		int[] lutData = getLUT();

		if (signed) { // fill full-length LUT with looked-up data
			// Index i stands for value i - 2^(bits-1). With 8 bits, index 0 is -128 and index 255
			// is 127.
			final int signBitTest = 1 << (bits - 1);
			for (int i = 0, o, p; i < len; ++i) {
				p = i - signBitTest;
				// Values at or below the range minimum take the first entry. Values at or above
				// the maximum take the last.
				if (p <= lutDataRange[0]) {
					o = lutData[0];
				} else if (p >= lutDataRange[1]) {
					o = lutData[lutData.length - 1];
				} else {
					o = lutData[p - lutDataRange[0]];
				}
				fullLUT[i] = o;
			}
		} else { // fill full-length LUT with looked-up data
			for (int i = 0, o, p; i < len; ++i) {
				p = i;
				if (p <= lutDataRange[0]) {
					o = lutData[0];
				} else if (p >= lutDataRange[1]) {
					o = lutData[lutData.length - 1];
				} else {
					o = lutData[p - lutDataRange[0]];
				}
				fullLUT[i] = o;
			}
		}
		return fullLUT;
	}

}
