package com.renvorio.pacs.config;

/**
 * Interface which allows to store/read the associations of lookupsequences.
 * 
 *
 */
public interface ILookupSequenceProvider {

	/**
	 * Returns the levels stored under the given id.
	 */
	ConfigLevel[] getLookupSequence(String id);

	void putLookupSequence(String id, ConfigLevel[] seq);
	
	
}
