package com.renvorio.pacs.listtext.dicomobject.lut;

/**
 * Interface providing access to the color channels
 * 
 */
public interface IColorLookupTableSource {
	
	/**
	 * Identifies which colour component a lookup table maps. getLookupTable and setTo are keyed by
	 * it.
	 */
	public enum Channel {
        Red, Green, Blue, Alpha;
    }
	
	/**
	 * Indicates if lookup tables are available for the channels.
	 */
	public boolean hasLookupTable();

    /**
     * Retrieves the lookup table for a specific color channel
     * 
     * @param channel
     *            color channel
     * @return the lookup table for the specified color channel
     */
    ILookupTable getLookupTable(Channel channel);
    
    /**
     * Sets the lookup table provided in <code>lut</code> for the color channel
     * <code>channel</code>.
     * 
     * @param channel color channel
     * @param lut lookup table
     */
    void setTo(Channel channel, ILookupTable lut);

}
