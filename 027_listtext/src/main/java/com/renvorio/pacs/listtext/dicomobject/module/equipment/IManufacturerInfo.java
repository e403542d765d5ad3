package com.renvorio.pacs.listtext.dicomobject.module.equipment;

/**
 * Interface for manufacturer specific information.
 * 
 */
public interface IManufacturerInfo {

	/**
	 * Information about the manufacturer of the acquisition equipment.
	 * 
	 * @return the manufacturer, or null if not known
	 */
	String getManufacturer();

	/**
	 * Information about the <em>model name</em> of the acquisition equipment.
	 * 
	 * @return the model name, or null if not known
	 */
	String getManufacturerModelName();

	/**
	 * Information about the <em>manufacturer software version(s)</em> for the acquisition equipment.
	 * 
	 * @return the software version(s) or null if not known
	 */
	String[] getSoftwareVersions();
}
