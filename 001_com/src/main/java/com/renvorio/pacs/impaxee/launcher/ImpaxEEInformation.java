/*
 * Answers fixed values for the application type and display name; no state is kept.
 */
package com.renvorio.pacs.impaxee.launcher;

import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.IApplicationInformation;

/**
 * Provides static information about the full viewer, which {@link ImpaxEELauncher} starts.
 */
@SuppressWarnings("nls")
public class ImpaxEEInformation implements IApplicationInformation {

	private static final String PRODUCT_NAME = "DeepUnity Viewer";

	@Override
	public ApplicationType getType() {
		return ApplicationType.ImpaxEE;
	}

	@Override
	public String getName() {
		return PRODUCT_NAME;
	}

	@Override
	public String getVersion() {
		// No version is given, so callers get null and must handle it.
		return null;
	}

}
