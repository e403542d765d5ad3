/*
 * Eclipse-registry implementation of the white-pages factory. On construction it scans every
 * extension of the IWhitePagesProvider extension point and instantiates each configuration
 * element's "class" attribute as a provider. The providers are kept in registry order, so the base
 * factory's getWhitePages returns the first one found.
 */
package com.renvorio.pacs.listtext.lta.base.pwp;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class WhitePagesFactoryEclipseImpl extends WhitePagesFactory {

	private List<IWhitePagesProvider> providers = new Vector<IWhitePagesProvider>();

	public WhitePagesFactoryEclipseImpl() {
		final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(IWhitePagesProvider.EXT_PT);
		for (IExtension ex : ep.getExtensions()) {
			final IConfigurationElement[] configElements = ex.getConfigurationElements();
			// An extension with no configuration elements aborts construction, and therefore
			// aborts the factory's initialize.
			if (configElements == null || configElements.length == 0) {
				throw new IllegalStateException("No study finder implementation found"); //$NON-NLS-1$
			}
			// The try encloses the inner loop, so one CoreException logs and skips the remaining
			// elements of that extension only; the following extensions are still processed.
			try {
				for (IConfigurationElement options : configElements) {
					IWhitePagesProvider provider = (IWhitePagesProvider) options.createExecutableExtension("class"); //$NON-NLS-1$
					providers.add(provider);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e); //$NON-NLS-1$
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.base.pwp.WhitePagesFactory#getProviders()
	 */
	@Override
	protected List<IWhitePagesProvider> getProviders() {		
		return this.providers;
	}
}
