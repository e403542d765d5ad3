package com.renvorio.pacs.core;

import com.renvorio.pacs.core.impl.BundleResolverFactory;

import org.osgi.framework.Bundle;

/**
 * Compatibility Class that delegates to an {@link IBundleResolver}.
 */
public class BundleResolver {
	/**
	 * Resolved lazily on first use and never cleared; the null check is not synchronized, so
	 * concurrent first calls may each fetch an instance from the factory.
	 */
	private static IBundleResolver resolver;
	
	/**
	 * Resolve the plugin with identifier. If you need a specific Version see {@link #getBundles(String, String)}.
	 * @param pluginIdentifier The identifier of the Plugin, e.g. "com.renvorio.some.bundle".
	 * @return The bundle or <code>null</code> if no appropriate bundle could be found.
	 */
	public static Bundle getBundle(final String pluginIdentifier) {
		if(resolver == null) {
			resolver = BundleResolverFactory.getInstance();
		}
		return resolver.getBundle(pluginIdentifier);
	}
	
	/**
	 * Resolve the plugin with identifier, the version either an exact valid version
	 * or a version range (e.g. [1.0,2.0[, [1.0,2.0], (1.0,2.0[). If no version is specified,
	 * this method will return every bundle with identifier.
	 * @param pluginIdentifier The identifier of the Plugin, e.g. "com.renvorio.some.bundle".
	 * @param version The version, empty or a range, see description.
	 * @return An array of bundles that match the parameters.
	 */
	public static Bundle[] getBundles(final String pluginIdentifier, final String version) {
		if(resolver == null) {
			resolver = BundleResolverFactory.getInstance();
		}
		return resolver.getBundles(pluginIdentifier, version);
	}
}
