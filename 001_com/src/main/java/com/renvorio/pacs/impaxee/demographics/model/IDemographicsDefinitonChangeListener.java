package com.renvorio.pacs.impaxee.demographics.model;

/**
 * Notified when any element property of a mapping definition changes.
 */
public interface IDemographicsDefinitonChangeListener {

	/**
	 * Called when a property of an element of the mapping definition changed.
	 */
	void mappingDefinitionChanged(Object sender);
}
