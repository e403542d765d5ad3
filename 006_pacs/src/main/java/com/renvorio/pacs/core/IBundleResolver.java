package com.renvorio.pacs.core;

import org.osgi.framework.Bundle;

/**
 * Resolve an Eclipse Bundle using given parameters and return the appropriate OSGi bundle.
 */
public interface IBundleResolver {
	/**
	 * Extension point ID under which IBundleResolver implementations are contributed.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.core.shared.BundleResolver"; //$NON-NLS-1$
	
	/**
	 * Resolve the plugin with identifier. If you need a specific Version see {@link #getBundles(String, String)}.
	 * @param pluginIdentifier The identifier of the Plugin, e.g. "com.renvorio.some.bundle".
	 * @return The bundle or <code>null</code> if no appropriate bundle could be found.
	 */
	public Bundle getBundle(final String pluginIdentifier);
	
	/**
	 * Resolve the plugin with identifier, the version either an exact valid version
	 * or a version range (e.g. [1.0,2.0[, [1.0,2.0], (1.0,2.0[). If no version is specified,
	 * this method will return every bundle with identifier.
	 * @param pluginIdentifier The identifier of the Plugin, e.g. "com.renvorio.some.bundle".
	 * @param version The version, empty or a range, see description.
	 * @return An array of bundles that match the parameters.
	 */
	public Bundle[] getBundles(final String pluginIdentifier, final String version);

}
