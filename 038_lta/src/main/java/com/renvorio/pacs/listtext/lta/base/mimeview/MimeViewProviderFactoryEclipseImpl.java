/*
 * Builds a map from MIME type to provider once, in the constructor, and answers each lookup from
 * that map. Contributions are read in registry order. A contribution adds nothing if it has no
 * mimeType attribute, if its type is already mapped, or if its class fails to instantiate.
 */
package com.renvorio.pacs.listtext.lta.base.mimeview;

import com.renvorio.pacs.logging.ALogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class MimeViewProviderFactoryEclipseImpl extends MimeViewProviderFactory {

	private static final ALogger log = ALogger.getLogger(MimeViewProviderFactoryEclipseImpl.class);

	/**
	 * Providers by MIME type; the first registered provider of a MIME type is kept.
	 */
	private final Map<String, IMimeViewProvider> providers = new LinkedHashMap<String, IMimeViewProvider>();

	public MimeViewProviderFactoryEclipseImpl() {
		final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(IMimeViewProvider.EXT_PT);
		// An undeclared extension point means that no provider is registered.
		if (ep == null) {
			return;
		}
		for (IConfigurationElement element : ep.getConfigurationElements()) {
			String mimeType = element.getAttribute("mimeType"); //$NON-NLS-1$
			// An already mapped type is skipped before instantiation, so later contributions for
			// it are never created. A type whose earlier contribution failed is still free for the
			// next one.
			if (mimeType == null || providers.containsKey(mimeType)) {
				continue;
			}
			try {
				providers.put(mimeType, (IMimeViewProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				log.error("Creating MIME view provider for " + mimeType + " failed! Skipped...", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public IMimeViewProvider getMimeViewProvider(String mimeType) {
		// Returns null for any type that was not mapped.
		return providers.get(mimeType);
	}
}
