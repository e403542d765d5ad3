package com.renvorio.pacs.base.lic.xml.v2.file;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB-bound parameter of a limitation: the name attribute and the element's text as value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LicenseLimitationParameter implements Serializable {

	/**
	 * Without an explicit name, the attribute is named after the field.
	 */
	@XmlAttribute
	private String name;

	@XmlValue
	private String value;

	/**
	 * Null when the attribute is absent.
	 */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Names of the parameters that carry the value of a limitation.
	 */
	public enum LimitOnParam {
		MAX, MAC, ROLE
	}
}
