package com.renvorio.pacs.config;

/**
 * This is a provider which caches the (default) values which are set from the pacsconfig.xml files.
 * 
 *
 */
public interface IConfigurationCache {

	/**
	 * The parser passes null type, value and description for the placeholder of an empty list.
	 */
	void initValue(ConfigLevel level, String[] path, ConfigType type, String value, String description);

	void removeNode(String[] keys);
	
	/**
	 * Each byte is the ordinal of a ConfigLevel, in lookup order.
	 */
	void putLookupSequence(byte[] sequence, String id);
	
	void scanCache(IConfigurationCacheVisitor callback, boolean uniqueOnly, boolean defaultsOnly);
}
