/*
 * Fills an EnumMap of providers once, in the constructor, by instantiating the class attribute of
 * each configuration element contributed to the pre-charge handler extension point; the base
 * factory reads that map on every lookup.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.renvorio.pacs.logging.ALogger;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Collects {@link IMousePreChargeHandlerProvider}s from the extension registry, keyed by {@link MouseSubModes}.
 * 
 */
public class MousePreChargeHandlerFactoryEclipseImpl extends MousePreChargeHandlerFactory {

	private static final ALogger LOGGER = ALogger.getLogger(MousePreChargeHandlerFactoryEclipseImpl.class);
	private final Map<MouseSubModes, IMousePreChargeHandlerProvider> providers = new EnumMap<>(MouseSubModes.class);

	
	public MousePreChargeHandlerFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.impaxee.MousePreChargeHandlerProvider"); 
		
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			
			// An extension that contributes no elements aborts construction of the whole factory.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No mouse pre-charge handler provider implementation found."); 
			}
			try {				
				// Providers are keyed by their own sub-mode, so a later provider for the same mode
				// replaces an earlier one; the EnumMap rejects a null mode.
				for (IConfigurationElement c : ce) {			
					final IMousePreChargeHandlerProvider provider = (IMousePreChargeHandlerProvider) c.createExecutableExtension("class"); //$NON-NLS-1$
					providers.put(provider.getMouseMode(), provider);				
				}
			}
			catch (CoreException e) {
				// The try wraps the whole loop, so one failing element skips the rest of its
				// extension's elements but not later extensions.
				LOGGER.error("Factory exception", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	Map<MouseSubModes, IMousePreChargeHandlerProvider> getMousePreChargeHandlerProviders() {
		return providers;
	}
}
