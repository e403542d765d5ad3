/*
 * JAXB root for a licenses-info document, holding the license entries listed as license elements
 * inside a licenses wrapper.
 */
package com.renvorio.pacs.base.lic.xml.v2;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "licenses-info")
public class LicensesInfo implements Serializable {
	@XmlElementWrapper(name = "licenses")
	@XmlElement(name = "license")
	private List<LicenseInfo> licenses;

	/**
	 * Returns the field itself rather than a copy.
	 */
	public List<LicenseInfo> getLicenses() {
		return licenses;
	}
}
