package com.renvorio.pacs.base.lic;

import java.io.Serializable;

/**
 * Information about the customer who is authorized by this license
 */
public interface ILicenseCustomer extends Serializable {

	/**
	 * Any of these may be null, as the server sent them.
	 */
	public String getName();

	public String getLocation();

	public String getCountry();

}
