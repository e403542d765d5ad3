package com.dordarex.config.xml.minijaxb;

/**
 * Base of the type-safe enumerations of the XML model: each constant has an int type and the name
 * it is written under. The name is what toString gives, so a saved value is read back through the
 * subclass's valueOf(String).
 */
public abstract class AbstractEnumeration {

	private final int type;

	private final String name;

	protected AbstractEnumeration(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the name as given, null included; the int type does not appear in it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
