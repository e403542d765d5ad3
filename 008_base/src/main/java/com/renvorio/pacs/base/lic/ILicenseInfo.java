package com.renvorio.pacs.base.lic;

import java.io.Serializable;
import java.util.List;

/**
 * Contains general information about a license: its ID and its limitations
 */
public interface ILicenseInfo extends Serializable {

	/**
	 * The product ID.
	 */
	String getId();

	/**
	 * Implementations here return an empty list, never null.
	 */
	List<ILicenseLimitation> getLimitation();

}
