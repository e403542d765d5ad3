/*
 * Supplies a properties owner whose mandatory and optional key lists are fixed at construction; it
 * offers no value choices and no defaults, so an unset flag read through resolveBoolean comes out
 * false.
 */
package com.renvorio.pacs.data.shared.properties;

import java.util.Properties;

/**
 * Default implementation for PropertiesOwner.
 * 
 */
public class DefaultPropertiesOwner extends AbstractPropertiesOwner {

	private String[] mProp;
	private String[] oProp;

	public DefaultPropertiesOwner(Properties defProperties, String[] mProp,
			String[] oProp) {
		super(defProperties);
		this.mProp = mProp;
		this.oProp = oProp;
	}

	@Override
	public String[] getMandatoryPropertyList() {
		return this.mProp;
	}

	@Override
	public String[] getOptionalPropertyList() {
		return this.oProp;
	}

	@Override
	public String[] getValuesForProperty(String property) {
		return null;
	}

	@Override
	public String getDefaultValue(String property) {
		return null;
	}
}
