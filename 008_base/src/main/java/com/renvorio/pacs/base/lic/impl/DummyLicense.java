/*
 * Implements ILicense with only an ID and a customer set at construction; the info, parameters,
 * node count and ticket getters all return null.
 */
package com.renvorio.pacs.base.lic.impl;

import com.renvorio.pacs.base.lic.ILicense;
import com.renvorio.pacs.base.lic.ILicenseCustomer;
import com.renvorio.pacs.base.lic.ILicenseInfo;

import java.io.Serializable;

public class DummyLicense implements ILicense, Serializable 
{
	private ILicenseCustomer customer;
	private String id;
	
	// creates a dummy license which always passes the license check
	public DummyLicense(String id, ILicenseCustomer customer) {
		this.customer = customer;
		this.id = id;
	}
	
	@Override
	public String getID() {
		return id;
	}

	@Override
	public ILicenseCustomer getLicenseCustomer() {
		return customer;
	}

	@Override
	public ILicenseInfo getLicenseInfo() {
		return null;
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	@Override
	public Integer getNumericParameter(String name) {
		return null;
	}

	@Override
	public Integer getNodeCount() {
		return null;
	}

	@Override
	public String getTicket() {
		return null;
	}

	/**
	 * Returns true without reading any field, so any check routed through this object passes
	 * regardless of ID or customer.
	 */
	@Override
	public boolean checkLicense() {
		return true;
	}
	
	
}
