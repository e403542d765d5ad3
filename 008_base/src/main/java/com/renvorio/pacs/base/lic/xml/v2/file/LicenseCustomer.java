/*
 * Customer of an issued license ticket, read only: JAXB fills the three fields straight from the
 * same-named child elements, and the class has getters but no setters.
 */
package com.renvorio.pacs.base.lic.xml.v2.file;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB-bound customer a license ticket was issued for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LicenseCustomer implements Serializable {

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "location")
	private String location;

	@XmlElement(name = "country")
	private String country;

	/**
	 * Null when the ticket has no name element.
	 */
	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getCountry() {
		return country;
	}
}
