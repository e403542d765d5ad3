/*
 * Supplies the display-set icon providers registered with the Eclipse extension registry under the
 * provider extension point. Every provider is built once in the constructor, which the base
 * factory calls reflectively. The same collection is returned on every later request.
 */
package com.renvorio.pacs.impaxee.iconprovider;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.overlay.provider.IOverlayProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DisplaySetIconProviderFactoryEclipseImpl extends DisplaySetIconProviderFactory {

	private static ALogger LOGGER = ALogger.getLogger(DisplaySetIconProviderFactoryEclipseImpl.class);
    private Collection<IDisplaySetIconProvider> providers;

    public DisplaySetIconProviderFactoryEclipseImpl() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IExtensionPoint extp = registry.getExtensionPoint(IDisplaySetIconProvider.EXT_PT);

        providers = new ArrayList<>();

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] configurationElements = ex.getConfigurationElements();
			// Guards against a null element array; an empty one would add nothing anyway.
			if (configurationElements != null && configurationElements.length > 0) {
				for (IConfigurationElement configElement : configurationElements) {
					try {
						// Each element's "class" attribute names the implementation to
						// instantiate; one that fails with CoreException is logged and skipped, so
						// the remaining providers still load.
						providers.add((IDisplaySetIconProvider) configElement.createExecutableExtension("class"));
					} catch (CoreException e) {
						LOGGER.error("Creating " + IOverlayProvider.class + " extension implementation failed!", e);
					}
				}
			}
		}

    }

    @Override
    protected Collection<IDisplaySetIconProvider> getDisplaySetIconProviderInt() {
        return providers;
    }

}
