/*
 * Builds the list of display set data flavor providers once, in the constructor, by instantiating
 * the class attribute of each configuration element contributed to the provider extension point.
 * Later requests return that same list.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.dnd.VisDisplayDropHandlerFactoryEclipseImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Internal factory for creating the display set data flavor providers from the
 * Eclipse Extension Points.
 */
public class DisplaySetDataFlavorProviderFactoryEclipseImpl extends DisplaySetDataFlavorProviderFactory {

    private static ALogger log = ALogger.getLogger(VisDisplayDropHandlerFactoryEclipseImpl.class);
    private Collection<IDisplaySetDataFlavorProvider> flavorProviders;

    /**
     * Reads all extensions to the
     * <code>com.renvorio.pacs.impaxee.DisplaySetDataFlavorProvider</code> extension point.
     */
    public DisplaySetDataFlavorProviderFactoryEclipseImpl() {
        flavorProviders = new ArrayList<IDisplaySetDataFlavorProvider>();

        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IDisplaySetDataFlavorProvider.EXT_PT);
        for (IExtension ex : extp.getExtensions()) {
            IConfigurationElement[] ce = ex.getConfigurationElements();
            // Extensions without elements are skipped here, whereas the drop handler factory
            // throws in this case.
            if (ce == null || ce.length <= 0) {
                continue;
            }

            for (IConfigurationElement c : ce) {
                // Each element is tried on its own, so one failing provider is logged and the
                // remaining ones still load.
                try {
                    IDisplaySetDataFlavorProvider flavorProvider = (IDisplaySetDataFlavorProvider) c
                            .createExecutableExtension("class"); //$NON-NLS-1$
                    flavorProviders.add(flavorProvider);
                } catch (CoreException e) {
                    log.error("Creating " + IDisplaySetDataFlavorProvider.class + " extension implementation failed!", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    @Override
    protected Collection<IDisplaySetDataFlavorProvider> getDisplaySetDataFlavorProviderInt() {
        // Returns the field itself, so every caller shares and can change the same collection.
        return flavorProviders;
    }

}
