package com.renvorio.pacs.core;

/**
 * Denotes the type of application. Used in {@link IApplicationInformation} and {@link IApplicationManagement}.
 */
public enum ApplicationType {
	/**
	 * Returned by ApplicationManagement.getApplicationType, taken from the application information
	 * at construction.
	 */
	ImpaxEE, ImpaxEEMammo, ImpaxEECDViewer, ImpaxEEReduced
}
