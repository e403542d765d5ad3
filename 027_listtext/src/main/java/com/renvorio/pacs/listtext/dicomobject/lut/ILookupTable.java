package com.renvorio.pacs.listtext.dicomobject.lut;

/**
 * Interface defining the functionality that should be provided by classes that offer functionality for lookup tables.
 * 
 */
public interface ILookupTable {

    /**
     * Returns the Lookup-Table as one dimensional array. The result may be <code>null</code>.
     * 
     * @return array containing the Lookup-Table
     */
    int[] getLUT();
    
    /**
     * Returns the Lookup-Table as one dimensional array of size 2^bits, interpreting the input as signed or unsigned if requested.
     * Inputs outside the table's input range map to its first or last entry.
     * 
     * @return array containing the transposed Lookup-Table
     */
    int[] getFullLUT(int bits, boolean isSigned);

    /**
     * Returns the input range for the Lookup-Table. May contain two entries for minimum and maximum input value.
     * 
     * @return array containing the input range for the Lookup-Table
     */
    int[] getLUTInputRange(boolean isSigned);

    /**
     * Returns the output range for the Lookup-Table. May contain two entries for minimum and maximum output value.
     * 
     * @return array containing the output range for the Lookup-Table
     */
    int[] getLUTOutputRange();

    /**
     * Retrieves a textual description of the transformation applied to the data by the Lookup-Table
     * 
     * @return textual description of the transformation applied to the data by the Lookup-Table
     */
    String getLUTDescription();

    /**
     * Retrieves the number of bits requested to represent the result of the Lookup-Table
     * 
     * @return the number of bits requested to represent the result of the Lookup-Table
     */
    int getOutputBits();

    /**
     * Gets the DICOM description of the LUT.
     */
    int[] getLUTDescriptor();
}
