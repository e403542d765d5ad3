/*
 * Chooses the bundle resolver once, at construction, from the bundle-resolver extension point.
 * With no extension it falls back to DefaultBundleResolver; otherwise it instantiates the class
 * attribute of the first configuration element of the first extension.
 */
package com.renvorio.pacs.core.impl;

import com.renvorio.pacs.core.IBundleResolver;
import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class BundleResolverFactoryEclipseImpl extends BundleResolverFactory {
	private static final ALogger LOGGER = ALogger.getLogger(BundleResolverFactoryEclipseImpl.class);

	private IBundleResolver resolver;

	public BundleResolverFactoryEclipseImpl() {
		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint("com.renvorio.pacs.core.shared.BundleResolver");

		if (extp.getExtensions().length == 0) {
			resolver = new DefaultBundleResolver();
		} else {
			// Any further extensions or elements are ignored. An extension that has no
			// configuration elements fails with IllegalStateException.
			IConfigurationElement[] ce = extp.getExtensions()[0].getConfigurationElements();
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("no listener synchronization implementation found");
			}
			// A CoreException is only logged, which leaves resolver null, so getBundleResolverInt
			// then returns null.
			try {
				resolver = (IBundleResolver) ce[0].createExecutableExtension("class");
			} catch (CoreException e) {
				LOGGER.error("Error occured in BundleResolverFactoryEclipseImpl() {}", e);
			}
		}
	}

	@Override
	public IBundleResolver getBundleResolverInt() {
		return resolver;
	}
}
