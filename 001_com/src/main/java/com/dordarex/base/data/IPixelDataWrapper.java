package com.dordarex.base.data;

import com.renvorio.pacs.listtext.lta.util.IArrayWrapper;

/**
 * Immutable interface for accessing pixel data. Instances of this interface may be destroyed by calling the release()
 * method. If release() is called, it is illegal to use the instance any further.
 */
public interface IPixelDataWrapper extends IArrayWrapper {

    /**
     * After release() the wrapper must not be used again, including getValueAt and getLength.
     */
    public void release();

    /**
     * The index is a flat position in the range 0 to getLength() minus 1.
     */
    public double getValueAt(int index);

    public int getLength();

}
