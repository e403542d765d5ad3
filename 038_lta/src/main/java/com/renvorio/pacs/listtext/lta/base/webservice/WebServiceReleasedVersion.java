/*
 * Holds a numeric web services version and compares it with the product's minimum and recommended
 * versions.
 */
package com.renvorio.pacs.listtext.lta.base.webservice;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.IWebServiceVersion;

/**
 * Version wrapper for released versions.
 */
class WebServiceReleasedVersion implements IWebServiceVersion {

	private final double versionNumber;
	
	WebServiceReleasedVersion(double versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	@Override
	public boolean isBelowMinimumVersion() {
		// Strict comparison: a version equal to the minimum does not count as below it.
		return versionNumber < Product.getServicesVersionMinimum();
	}

	@Override
	public boolean isBelowRecommendedVersion() {
		return versionNumber < Product.getServicesVersionRecommended();
	}
	
	@Override
	public String toString() {
		return Double.toString(versionNumber);
	}
}
