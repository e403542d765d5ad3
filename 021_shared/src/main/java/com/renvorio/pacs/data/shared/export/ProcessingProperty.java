/*
 * Holds a property's name, its value type and an array of permitted values, each set once at
 * construction.
 */
package com.renvorio.pacs.data.shared.export;

public class ProcessingProperty {
	public final String	name;
	public final Class	type;
	public final Object[] possibleValues;
	
	public ProcessingProperty(String name, Class type, Object[] values) {
		this.name = name;
		this.type = type;
		this.possibleValues = values;
	}

}
