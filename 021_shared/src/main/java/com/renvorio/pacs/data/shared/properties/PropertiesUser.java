package com.renvorio.pacs.data.shared.properties;

/**
 * Every class implementing this interface needs to be able to be contained
 * in the "Services" section of the configs.xml files of the old configuration system.
 * So it must be possible to write and read it to and from a text file.
 * 
 */
public interface PropertiesUser {

	/**
	 * returns true if the properties not empty. It depends on the implementation
	 * whether mandatory or optional properties matter.
	 */
	boolean requiresProperties();

	/**
	 * returns true if only optional properties are defined.
	 */
	boolean onlyOptionalProperties();
	/**
	 * Returns a list of mandatory properties that are (at least temporarily)
	 * valid for this object (therefore a static method does not make sense--> no
	 * sublcass of AbstractPropertiesOwner will implement this static).
	 * <p>
	 * If there are more than one alternative position where you can define a mandatory property, take
	 * one of them as the mandatory property. By convention, the other alternatives 
	 * must be prefixed by {@value SharedConstants#ALTERNATIVE_CALLING_AET} and a number between 2..n
	 * </p>
	 *  
	 * 
	 * @return mandatory properties or <code>null</code> if no mandatory
	 *         properties are required.
	 */
	String[] getMandatoryPropertyList();

	/**
	 * Returns a list of optional properties that are (at least temporarily) valid
	 * for this object (therefore a static method does not make sense--> no
	 * sublcass of AbstractPropertiesOwner will implement this static)
	 * 
	 * @return optional properties or <code>null</code> if no optional properties are
	 *         allowed.
	 */
	String[] getOptionalPropertyList();

	/**
	 * Returns the possible values for the given optional or mandatory property
	 * 
	 * @param property
	 *            property name
	 * @return array with all possible values for the given property or null if
	 *         every value is possible.
	 */
	String[] getValuesForProperty(String property);

	/**
	 * Returns the default value for the given optional or mandatory property
	 * 
	 * @param property
	 *            property name
	 * @return default value or null if there is no default.
	 */
	String getDefaultValue(String property);

}
