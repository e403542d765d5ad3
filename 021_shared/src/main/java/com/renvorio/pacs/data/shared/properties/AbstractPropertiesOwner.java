package com.renvorio.pacs.data.shared.properties;

import java.util.Properties;

/**
 * Abstract base class for PropertiesOwners
 * 
 */
public abstract class AbstractPropertiesOwner implements PropertiesOwner {
	/**
	 * Only this exact lowercase text reads as true in resolveBoolean; any other text, including
	 * "TRUE", reads as false.
	 */
	protected static final String   trueValue = "true";
	protected static final String  falseValue = "false";
	/**
	 * Offered as the allowed values for boolean properties, with "true" first.
	 */
	protected static final String[] booleanValues = { trueValue, falseValue };
	
	/**
	 * Containing all the set properties.
	 * You can compare two objects by comparing their properties!
	 */
	protected Properties properties;
	
	/**
	 * Copies the given default properties, or starts with empty properties if none are given.
	 * Subclasses must not set any properties before
	 * they have been set by this constructor.
	 */
	public AbstractPropertiesOwner(Properties defProperties) {
		// With no defaults the owner starts empty, so every lookup falls back to getDefaultValue.
		if (defProperties == null) {
			this.properties = new Properties();
		}
		else {
			// Clone gives this owner its own table, so putting new keys into the caller's object
			// later does not change this owner.
			this.properties = (Properties)defProperties.clone();
		}
	}
	
	/**
	 * Compares the respective properties
	 * @param o PropertiesOwner to compare
	 */
	@Override
	public boolean equals(Object o) {
		// Any PropertiesOwner with equal properties counts as equal, whatever its class or
		// property lists.
		if (!(o instanceof PropertiesOwner)) {
			return false;
		}
		final PropertiesOwner po = (PropertiesOwner)o;
		if (!this.properties().equals(po.properties())) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same table equals compares, so equal owners get equal hashes.
		return properties.hashCode();
	}

	@Override
	public Properties properties() {
		return this.properties;
	}
	
	@Override
	public final boolean onlyOptionalProperties() {
		// True whenever there are no mandatory properties, even if there are no optional ones
		// either.
		return getMandatoryPropertyList() == null;
	}

	@Override
	public final boolean requiresProperties() {
		return getMandatoryPropertyList() != null || getOptionalPropertyList() != null;
	}
	
	@Override
	public String toString() {
		// Optional properties are listed only when mandatory ones exist.
		if (getMandatoryPropertyList() == null)
			return "[no mandatory properties]";
		
		StringBuffer sb = new StringBuffer();
		for (String s : getMandatoryPropertyList()) {
			// A leading "*" marks a mandatory property; unset values print as "null".
			sb.append("*");
			sb.append(s);
			sb.append("=");
			sb.append(properties.getProperty(s));
			sb.append(" ");
		}
		if (getOptionalPropertyList() != null) {
			for (String s : getOptionalPropertyList()) {
				sb.append(s);
				sb.append("=");
				sb.append(properties.getProperty(s));
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	protected boolean resolveBoolean(String prop) {
		String s = properties.getProperty(prop);
		// The default is used only when the key is absent, not when its value is empty.
		if (s==null) {
			s = getDefaultValue(prop);
		}
		return AbstractPropertiesOwner.trueValue.equals(s);
	}

	protected String booleanToString(boolean b) {
		return b ? AbstractPropertiesOwner.trueValue 
				: AbstractPropertiesOwner.falseValue;
	}
}
