package com.renvorio.pacs.impaxee.utils;

/**
 * Class representing a stamp which uniquely identifies a certain storage, consisting of a config ID and a CRC
 * 
 */
public class StorageStamp {
	
	public final String configId;
	public final long crc;

	/**
	 * Identity is the pair of config ID and CRC; equals and hashCode are not overridden.
	 */
	public StorageStamp(String configId, long crc) {
		this.configId = configId;
		this.crc = crc;
	}
	
}
