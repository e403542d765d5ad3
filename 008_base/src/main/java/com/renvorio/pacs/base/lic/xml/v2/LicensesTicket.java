/*
 * JAXB root for a licenses-ticket document: a ticket id, two timeouts, the customer and the
 * licenses granted, each a LicenseInfo. The timeouts are boxed Long, so an absent element reads as
 * null rather than zero.
 */
package com.renvorio.pacs.base.lic.xml.v2;

import com.renvorio.pacs.base.lic.xml.v2.file.LicenseCustomer;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "licenses-ticket")
public class LicensesTicket implements Serializable {
	@XmlElement(name = "ticketId")
	private String ticketId;
	/**
	 * timeoutMinutes is in minutes and heartbeatTimeoutSeconds in seconds, so convert before
	 * comparing them: for example, 2 minutes equals 120 seconds.
	 */
	@XmlElement(name = "timeoutMinutes")
	private Long timeoutMinutes;
	@XmlElement(name = "heartbeatTimeoutSeconds")
	private Long heartbeatTimeoutSeconds;
	@XmlElement(name = "customer")
	private LicenseCustomer customer;
	@XmlElementWrapper(name = "licenses")
	@XmlElement(name = "license")
	private List<LicenseInfo> licenses;

	public String getTicketId() {
		return ticketId;
	}

	public Long getTimeoutMinutes() {
		return timeoutMinutes;
	}

	public Long getHeartbeatTimeoutSeconds() {
		return heartbeatTimeoutSeconds;
	}

	public List<LicenseInfo> getLicenses() {
		return licenses;
	}

	public LicenseCustomer getCustomer() {
		return customer;
	}

}
