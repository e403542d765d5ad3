/*
 * Contract for one license limitation: what it limits, plus its named parameters.
 */
package com.renvorio.pacs.base.lic;

import java.io.Serializable;
import java.util.List;

public interface ILicenseLimitation extends Serializable {

	String getLimitOn();

	List<ILicenseParameter> getParameters();

}
