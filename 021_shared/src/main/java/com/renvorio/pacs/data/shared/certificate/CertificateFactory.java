package com.renvorio.pacs.data.shared.certificate;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Gives the {@link ICertificateProvider} contributed to the extension point
 * {@link ICertificateProvider#EXT_PT}.
 */
public class CertificateFactory {

	private static final ALogger log = ALogger.getLogger(CertificateFactory.class);

	private static ICertificateProvider provider;

	private static boolean initialized = false;

	private CertificateFactory() {
	}

	/**
	 * The first contribution that can be created is used; it is looked up once.
	 * 
	 * @return the certificate provider, or null if none is contributed
	 */
	public static synchronized ICertificateProvider getProvider() {
		if (!initialized) {
			// Set before the lookup, so the registry is searched only once, even when no
			// contribution can be created and null is kept.
			initialized = true;
			for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(ICertificateProvider.EXT_PT)) {
				try {
					provider = (ICertificateProvider) ce.createExecutableExtension("class"); //$NON-NLS-1$
					// Once one provider is created, later contributions are never tried.
					break;
				} catch (CoreException e) {
					log.error("Could not create certificate provider", e);
				}
			}
		}
		return provider;
	}
}
