/*
 * Builds the listener list once, in the constructor, from the configuration elements contributed
 * to the extension point named by EXT_PT. Each element's listener is created from its "class"
 * attribute through the Eclipse extension registry.
 */
package com.renvorio.pacs.impaxee.seriespaletterecreation;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class SeriesPaletteRecreationListenerFactoryEclipseImpl extends SeriesPaletteRecreationListenerFactory {

	private static ALogger LOGGER = ALogger.getLogger(SeriesPaletteRecreationListenerFactoryEclipseImpl.class);

	private Collection<ISeriesPaletteRecreationListener> providers;

	public SeriesPaletteRecreationListenerFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(ISeriesPaletteRecreationListener.EXT_PT);
		providers = new ArrayList<ISeriesPaletteRecreationListener>();
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] configurationElements = ex.getConfigurationElements();
			if (configurationElements != null && configurationElements.length > 0) {
				for (IConfigurationElement configElement : configurationElements) {
					// A contribution whose class cannot be created is logged and skipped, so the
					// list holds only the listeners that were created, in the order the registry
					// returns the extensions and elements.
					try {
						providers.add( (ISeriesPaletteRecreationListener) configElement.createExecutableExtension("class"));
					} catch (CoreException e) {
						LOGGER.error("Creating " + ISeriesPaletteRecreationListener.class + " extension implementation failed!", e);
					}
				}
			}
		}
	}

	@Override
	protected Collection<ISeriesPaletteRecreationListener> getSeriesPaletteRecreationListenersInt() {
		// Returns the list built at construction; the registry is not read again, so contributions
		// added later are not seen.
		return providers;
	}
}
