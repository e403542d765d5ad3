/*
 * Builds the list of CE mark providers once, in the constructor, from the Eclipse extension
 * registry. Each configuration element of each extension contributed to the ICEMarkProvider
 * extension point is instantiated through its "class" attribute. Elements whose creation throws
 * are logged and skipped, so the list holds only the providers that could be created.
 * getCEMarkProviders returns that same list on every call.
 */
package com.renvorio.pacs.listtext.lta.base.about.cemark;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CEMarkProviderFactoryEclipseImpl extends CEMarkProviderFactory {

	private static final ALogger log = ALogger.getLogger(CEMarkProviderFactoryEclipseImpl.class);
	private final Collection<ICEMarkProvider> ceMarkProviders = new ArrayList<ICEMarkProvider>();

	public CEMarkProviderFactoryEclipseImpl() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		// get registered extension points for ICEMarkProvider
		IExtensionPoint extp = registry.getExtensionPoint(ICEMarkProvider.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for (IConfigurationElement c : ce) {
				try {
					// The cast is inside the try block, so a contributed class that does not
					// implement ICEMarkProvider is skipped just like one that fails to
					// instantiate.
					ceMarkProviders.add((ICEMarkProvider) c.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (Exception e) {
					// not able, to create Instance, just skip this one
					log.error("Creating shutdown preparer failed! Skip..."); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public Iterable<ICEMarkProvider> getCEMarkProviders() {
		// Returns the field itself rather than a copy, so each caller iterates the one list filled
		// by the constructor.
		return ceMarkProviders;
	}

}
