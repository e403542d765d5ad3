package com.renvorio.pacs.tools;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Access to the OSGi bundles of the program: loading classes from a bundle and naming the bundle of a
 * class. Outside an OSGi framework the class loader of this class is used.
 */
public class BundleContext {

	private static final BundleContext INSTANCE = new BundleContext();

	private BundleContext() {
	}

	public static BundleContext getBundleContext() {
		return INSTANCE;
	}

	private org.osgi.framework.BundleContext getOsgiContext() {
		Bundle own = FrameworkUtil.getBundle(BundleContext.class);
		// Null when this class was not loaded from a bundle, which is the case outside OSGi.
		return own == null ? null : own.getBundleContext();
	}

	/**
	 * Loads the class from the bundle with the given id.
	 */
	public Class<?> loadClassFromBundle(long bundleId, String className) throws ClassNotFoundException {
		org.osgi.framework.BundleContext context = getOsgiContext();
		if (context != null) {
			// An unknown id gives null, so the lookup falls through to the plain class loader.
			Bundle bundle = context.getBundle(bundleId);
			if (bundle != null) {
				return bundle.loadClass(className);
			}
		}
		// Used outside OSGi or for an unknown bundle id. The class is initialized on loading.
		return Class.forName(className, true, BundleContext.class.getClassLoader());
	}

	/**
	 * The symbolic name of the bundle that holds the class, or null outside a bundle.
	 */
	public String getClassBundleName(Class<?> clazz) {
		Bundle bundle = FrameworkUtil.getBundle(clazz);
		return bundle == null ? null : bundle.getSymbolicName();
	}
}
