package com.dordarex.base.data;

/**
 * Immutable interface for accessing mask data. Instances of this interface may be destroyed by calling the release()
 * method. If release() is called, it is illegal to use the instance any further.
 */
public interface IPixelDataMask {

    /**
     * If this return value is false, the value at (i,j) in the corresponding pixel data is NOT displayed!
     */
    public boolean isMasked(int index);

    /**
     * After release() the mask must not be used again.
     */
    public void release();

}
