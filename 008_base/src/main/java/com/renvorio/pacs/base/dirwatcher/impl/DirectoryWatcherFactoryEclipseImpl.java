/*
 * Chooses one directory watcher provider from the extension registry during construction. Every
 * element under the DirectoryWatcher extension point is instantiated, and the one with the highest
 * numeric "priority" attribute is kept.
 */
package com.renvorio.pacs.base.dirwatcher.impl;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DirectoryWatcherFactoryEclipseImpl extends DirectoryWatcherFactory {

	private static final ALogger log = ALogger.getLogger(DirectoryWatcherFactory.class);

	private IDirectoryWatcher provider; 

	public DirectoryWatcherFactoryEclipseImpl() {
		int iPriority;
		String sPriority;
		IDirectoryWatcher prov;
		// Starting at the minimum means even an element without a usable priority can be chosen.
		int lastPriority = Integer.MIN_VALUE;
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint(IDirectoryWatcher.EXT_PT);		
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for (IConfigurationElement c : ce) {
				try {
					prov = 
							(IDirectoryWatcher) c
							.createExecutableExtension("class");
					sPriority=c.getAttribute("priority");
					iPriority=Integer.MIN_VALUE;
					// A missing or non-numeric priority throws, is swallowed, and ranks as
					// Integer.MIN_VALUE.
					try {iPriority=Integer.valueOf(sPriority);} catch (Exception e) {}
					// With >= the later of equal priorities wins, e.g. "10", absent, "20" keeps
					// 10, skips the absent one, then keeps 20.
					if (iPriority>=lastPriority) {
						provider=prov;
						lastPriority=iPriority;					
					}					
				} catch (CoreException e) {
					log.error("Provider instantiation failed!", e);
				}
			}
		}
	}

	@Override
	protected IDirectoryWatcher getDirectoryWatcherInt() {		
		// Null when no extension yields a provider.
		return provider;
	}

}
