package com.renvorio.pacs.data.shared.properties;

import java.util.Properties;

/**
 * Defines classes that own properties. 
 * Storing of the properties is not part of the interface.
 * When an class implements this interface it must declare which properties are mandatory
 * and/or optional properties using the following methods:
 * <ul>
 * <li>{@link #getMandatoryPropertyList()}</li>
 * <li>{@link #getOptionalPropertyList()}</li>
 * </ul>
 * 
 * <p>
 * Every class implementing this interface needs to be able to be contained in the "Services" section
 * of the configs.xml files of the old configuration system.
 * So it must be possible to write and read it to and from a text file.
 * </p>
 * 
 */
public interface PropertiesOwner extends PropertiesUser {

	/**
	 * Returns the properties that have been set. This is a reference to the instance's internal Properties object. If you intend to
	 * change some values, make sure you call {@link #clone()} first! Otherwise you may change the properties of all instances whose
	 * properties have previously been initialized with the same object. Use {@link Properties#putAll(Map)} instead, to make sure that
	 * any changed properties will be reflected in this instance.
	 */
	public Properties properties();
}
