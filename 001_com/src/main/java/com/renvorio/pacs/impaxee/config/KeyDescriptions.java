package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.keydescriptions.SharedKeyDescriptions;

import java.util.Properties;

/**
 * This class contains methods to load descriptions of commands from a property
 * file.
 */
public class KeyDescriptions {
	
	private KeyDescriptions() { }
	
	/**
	 * Loaded once when the class is initialized; a constructor is not provided because all access
	 * is static.
	 */
	private static final Properties DESCRIPTIONS = SharedKeyDescriptions.loadKeyDescriptions(KeyDescriptions.class);
	
	/**
	 * Returns the description of the command with the given key.
	 * 
	 * @param key
	 *            of the property
	 * @return the description
	 */
	public static String getDescription(String key) {
		return SharedKeyDescriptions.getDescription(DESCRIPTIONS, key);
	}

}
