/*
 * Resolves bundles by delegating directly to the Eclipse Platform lookups, passing identifiers,
 * names and versions through unchanged.
 */
package com.renvorio.pacs.core.impl;

import com.renvorio.pacs.core.IBundleResolver;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DefaultBundleResolver implements IBundleResolver {

	@Override
	public Bundle getBundle(String pluginIdentifier) {
		return Platform.getBundle(pluginIdentifier);
	}

	@Override
	public Bundle[] getBundles(String pluginName, String version) {
		return Platform.getBundles(pluginName, version);
	}
}
