/*
 * Builds the list of data flavor providers from the platform extension registry when this factory
 * is instantiated, and returns that same list on every request.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class VisDisplayDataFlavorProviderFactoryEclipseImpl extends VisDisplayDataFlavorProviderFactory {

    private static ALogger                          log = ALogger.getLogger(VisDisplayDropHandlerFactoryEclipseImpl.class);
    private Collection<IVisDisplayDataFlavorProvider> flavorProviders = new ArrayList<>();

    public VisDisplayDataFlavorProviderFactoryEclipseImpl() {

        // Obtain the extension point for flavor providers:
        IExtensionPoint extp = Platform.getExtensionRegistry().
                getExtensionPoint( IVisDisplayDataFlavorProvider.EXT_PT);
        // Each configuration element of each extension yields one provider, created from its class
        // attribute and kept in registry order; an extension with no elements adds nothing.
        for ( IExtension ex : extp.getExtensions() ) {
            IConfigurationElement[] ce = ex.getConfigurationElements();
            if ( ( ce != null ) && ( ce.length > 0 ) ) {
                for ( IConfigurationElement c : ce ) {
                    // The try surrounds a single element, so a provider whose creation fails is
                    // logged and skipped while the remaining elements are still processed.
                    try {
                        IVisDisplayDataFlavorProvider flavorProvider = (IVisDisplayDataFlavorProvider) c.createExecutableExtension( "class" );
                        flavorProviders.add( flavorProvider );
                    }
                    catch ( CoreException e ) {
                        log.error("Creating "+IVisDisplayDataFlavorProvider.class+" extension implementation failed!", e );
                    }
                }
            }
        }
    }

    @Override
    protected Collection<IVisDisplayDataFlavorProvider> getVisDisplayDataFlavorProviderInt() {
        // Returns the internal list itself, not a copy, so a change made by one caller is seen by
        // later callers.
        return flavorProviders;
    }
}
