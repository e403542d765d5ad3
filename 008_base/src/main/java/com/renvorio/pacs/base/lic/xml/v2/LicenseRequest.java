/*
 * Holds the values of a license claim: callers fill it through setters, and JAXB writes it as a
 * license-request element by reading the fields directly, since there are no getters.
 */
package com.renvorio.pacs.base.lic.xml.v2;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element license-request, the body of the license claim; bound by JAXB through its fields.
 */
@XmlRootElement(name = "license-request")
@XmlAccessorType(XmlAccessType.FIELD)
public class LicenseRequest implements Serializable {
	/**
	 * Each product id becomes its own productId element inside a single productIds wrapper
	 * element.
	 */
	@XmlElementWrapper(name = "productIds")
	@XmlElement(name = "productId")
	private List<String> productIds;
	@XmlElement(name = "ipAddress")
	private String ipAddress;
	@XmlElement(name = "macAddress")
	private String macAddress;
	@XmlElement(name = "role")
	private String role;
	@XmlElement(name = "preferredTicketId")
	private String preferredTicketId;
	/**
	 * Being a primitive boolean, this always has a value and is false unless set.
	 */
	@XmlElement(name = "unclaimPrevious")
	private boolean unclaimPrevious;

	/**
	 * The given list is kept as it is, not copied, so later changes to it show up in the written
	 * request.
	 */
	public void setProductIds(List<String> productIds) {
		this.productIds = productIds;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setPreferredTicketId(String preferredTicketId) {
		this.preferredTicketId = preferredTicketId;
	}

	public void setUnclaimPrevious(boolean unclaimPrevious) {
		this.unclaimPrevious = unclaimPrevious;
	}
}
