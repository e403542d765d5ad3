package com.renvorio.pacs.listtext.lta.base.webservice;

import com.renvorio.pacs.listtext.lta.base.IWebServiceVersion;

/**
 * Enum for unreleased version info.
 */
enum WebServiceUnreleasedVersion implements IWebServiceVersion {
	NIGHTLY, UNKNOWN;

	@Override
	public boolean isBelowMinimumVersion() {
		// as we can't really compare something unreleased with a specific
		// released version, we always return false here...
		return false;
	}

	@Override
	public boolean isBelowRecommendedVersion() {
		// ...instead in order to let notifications be shown, we always
		// return 'true' here as we don't know whether above or below
		// the recommended version.
		return true;
	}
}
