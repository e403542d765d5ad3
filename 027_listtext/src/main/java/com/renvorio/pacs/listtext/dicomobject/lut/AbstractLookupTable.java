/*
 * Builds a table with one output for each value a pixel of the given bit depth can take. Each
 * input is clamped to the range from getLUTInputRange and then used as an index into the array
 * from getLUT.
 */
package com.renvorio.pacs.listtext.dicomobject.lut;

/**
 * Abstract base class implementing the interface {@link ILookupTable} providing a common functionality for all look up tables
 * 
 */
public abstract class AbstractLookupTable implements ILookupTable {
    
    @Override
	public int[] getFullLUT(int bits, boolean isSigned) {
        int[] result = new int[1 << bits];
        int[] lutRange = getLUTInputRange(isSigned);
        int[] lut = getLUT();
        if ( isSigned ) {
            // The offset turns an array index into a signed pixel value. For bits=8 the offset is
            // 128, so index 0 stands for -128 and index 255 for 127.
            int offset = 1 << (bits - 1);
            for (int i = 0; i < result.length; ++i) {
                int inPix = i - offset;
                int outPix = 0;
                // Inputs at or below the range start take the first entry, and those at or above
                // the end take the last. Inside the range the index is relative to the start. With
                // range [10,13], input 11 reads lut[1].
                if (inPix <= lutRange[0]) {
					outPix = lut[0];
				} else if (inPix >= lutRange[1]) {
					outPix = lut[lut.length - 1];
				} else {
					outPix = lut[inPix - lutRange[0]];
				}
                result[i] = outPix;
            }
        } else {
            for (int i = 0; i < result.length; ++i) {
                int inPix = i;
                int outPix = 0;
                if (inPix <= lutRange[0]) {
					outPix = lut[0];
				} else if (inPix >= lutRange[1]) {
					outPix = lut[lut.length - 1];
				} else {
					outPix = lut[inPix - lutRange[0]];
				}
                result[i] = outPix;
            }
        }
        return result;
    }
}
