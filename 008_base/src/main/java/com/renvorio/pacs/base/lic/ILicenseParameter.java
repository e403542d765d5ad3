/*
 * Contract for one named, string-valued parameter of a license limitation.
 */
package com.renvorio.pacs.base.lic;

import java.io.Serializable;

public interface ILicenseParameter extends Serializable {

	String getName();

	String getValue();

}
