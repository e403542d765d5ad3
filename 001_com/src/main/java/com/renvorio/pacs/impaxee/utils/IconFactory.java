package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.BundleContext;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helper to detect where to load icons from. The icons may be combined with legacy icons, used (and maybe overwritten)
 * by other bundles but they are maybe in the bundle of their main usage place (could be the jnd module e.g.).
 *
 */
public class IconFactory {
	
	private static final ALogger log = ALogger.getLogger(IconFactory.class);

	private static final String defaultBundle = "com.renvorio.pacs.impaxee";
	private List<Bundle> bundles = new Vector<Bundle>();

	/**
	 * @param places pathes where to look in bundles
	 */
	public IconFactory(String[] places) {
		// gather all registered bundles of impaxee which have resources "places"
		String[] nameSpaces = Platform.getExtensionRegistry().getNamespaces();
		for (String ns : nameSpaces) {
			Bundle bundle = Platform.getBundle(ns);
			if (bundle != null) {
				// Only bundles whose symbolic name starts with the default prefix are considered,
				// and only if at least one of the places exists in them.
				if (bundle.getSymbolicName().startsWith(defaultBundle)) {
					boolean addBundle = false;
					for (String path : places) {
						URL url = bundle.getResource(path);
						if (url != null) {
							addBundle = true;
						}
					}
					if (addBundle) {
						bundles.add(bundle);
					}
				}
			}
		}
	}

	/**
	 * Returns the resource of a bundle (if given in call) or else the location of the resource
	 *
	 * @param name the name of the resource, i.e. "ordner_im_bundle/resource.ico".
	 * @param resourceAnchorClass may be {@code null}
	 * @return the location of the resource or {@code null}
	 */
	public URL getResource(String name, Class<?> resourceAnchorClass) {
		URL resultUrl = null;

		// Lookup order: the anchor class's bundle, then the default bundle; null if neither has
		// the resource.
		if (resourceAnchorClass != null) {
			// try to load from the bundle where resourceAnchorClass is located.
			// If this class is an anonymous class, it is located where it gets instantiated.
			String bundleName = BundleContext.getBundleContext().getClassBundleName(resourceAnchorClass);
			resultUrl = this.getFromBundle(name, bundleName, resourceAnchorClass);
			if (resultUrl != null) {
				return resultUrl;
			}
		}

		// try to load from the default bundle
		if (defaultBundle != null) {
			// With no anchor class, getFromBundle gets no class-loader fallback, so only the
			// bundle list is searched.
			resultUrl = getFromBundle(name, defaultBundle, null);
			if (resultUrl != null) {
				return resultUrl;
			}
		}

		return resultUrl;
	}

	private URL getFromBundle(String name, String bundleSymbolicName, Class<?> resourceAnchorClass) {
		for (Bundle b : bundles) {
			String bn = b.getSymbolicName();
			// Only bundles gathered in the constructor are searched, so a bundle lacking all the
			// places is never found here.
			if (bn.equals(bundleSymbolicName)) {
				URL url = b.getResource(name);
				if (url != null) {
					if (resourceAnchorClass == null) {
						log.debug("Loaded resource \"" + name + "\" from default bundle " + bundleSymbolicName);
					}
					return url;
				}
			}
		}
		URL retURL = null;
		// Fallback through the class loader of the anchor class when no gathered bundle matched.
		if (resourceAnchorClass != null) {
			retURL = resourceAnchorClass.getResource(name);
		}
		if (retURL == null && log.isDebugEnabled()) {
			log.debug("Resource \"" + name + "\" not in bundle " + bundleSymbolicName + (resourceAnchorClass != null ? " of " + resourceAnchorClass : ""));
		}
		return retURL;
	}
}
