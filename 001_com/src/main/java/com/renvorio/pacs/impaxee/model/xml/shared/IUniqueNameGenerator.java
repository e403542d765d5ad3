package com.renvorio.pacs.impaxee.model.xml.shared;

/**
 * Generates unique names for objects
 */
public interface IUniqueNameGenerator {

	/**
	 * Checks if the name is unique 
	 */
	public boolean isNameUnique(String name);
	
	/**
	 * @return A unique name created by adding a number in brackets to the given name
	 */
	public default String createUniqueName(String name) {
		String newName = name;
		// Example: with "A" and "A(1)" taken, this yields "A(2)". The loop ends only once a name
		// is unique.
		for (int index = 1; !isNameUnique(newName); ++index) {
			newName = name + '(' + index + ')';
		}
		return newName;
	}
	
}
