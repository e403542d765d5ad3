/*
 * Picks the store provider to use by instantiating every provider registered at the store-provider
 * extension point and keeping the one with the highest priority attribute.
 */
package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class StoreProviderFactoryEclipseImpl extends StoreProviderFactory{
	private static final ALogger log = ALogger.getLogger(StoreProviderFactoryEclipseImpl.class);
	private IStoreProvider provider;

	public StoreProviderFactoryEclipseImpl() {
		int lastPriority = Integer.MIN_VALUE;
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
				IStoreProvider.EXT_PT);

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			
			for (IConfigurationElement c : ce) {
				try {
					IStoreProvider prov = (IStoreProvider) c.createExecutableExtension("class"); //$NON-NLS-1$
					// A missing or non-numeric priority stays at Integer.MIN_VALUE, which still
					// passes the first comparison, so such a provider is kept if nothing ranks
					// higher.
					int iPriority = Integer.MIN_VALUE;
					String sPriority = c.getAttribute("priority"); //$NON-NLS-1$
					try {
						iPriority = Integer.valueOf(sPriority);
					} catch (Exception exc) {
						// ignore, will result in default priority
					}
					// Using >= lets a later provider win a tie: priorities 5, absent, 5 select the
					// third.
					if (iPriority >= lastPriority) {
						this.provider = prov;
						lastPriority = iPriority;
					}
				} catch (CoreException e) {
					log.error("Provider instantiation failed!", e); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	protected IStoreProvider getStoreProviderInt() {
		return provider;
	}

}
