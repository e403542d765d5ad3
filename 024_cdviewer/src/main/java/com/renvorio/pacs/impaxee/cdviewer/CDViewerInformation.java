/*
 * Reports the CD viewer application type and a fixed product name, and returns null as version.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.IApplicationInformation;

/**
 * Provides static information about CD Viewer.
 */
@SuppressWarnings("nls")
public class CDViewerInformation implements IApplicationInformation {

	private static final String PRODUCT_NAME = "DeepUnity Media Viewer";

	@Override
	public ApplicationType getType() {
		return ApplicationType.ImpaxEECDViewer;
	}

	@Override
	public String getName() {
		return PRODUCT_NAME;
	}

	@Override
	public String getVersion() {
		return null;
	}

}
