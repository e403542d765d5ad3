/*
 * Builds the list of referenced-object providers from the Eclipse extension registry. The first
 * call reads every extension of the provider extension point, creates each configured "class"
 * element and caches the list in an instance field. Later calls return the cached list as long as
 * it is non-empty.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * ReferencedObjectProviderFactory implementation for Eclipse
 */
public class ReferencedObjectProviderFactoryEclipseImpl extends ReferencedObjectProviderFactory {

    /**
     * Cached providers. The field is null until the first lookup, and an empty list makes the next
     * call read the registry again.
     */
    private List<IReferencedObjectProvider> providers = null;

    @Override
    protected List<IReferencedObjectProvider> getReferencedObjectProvidersImpl() {

        if (providers == null || providers.size() == 0) {
            providers = new ArrayList<IReferencedObjectProvider>();

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint extp = registry.getExtensionPoint("com.renvorio.pacs.listtext.integration.ReferencedObjectProvider"); //$NON-NLS-1$
            IExtension[] allExtensions = extp.getExtensions();

            for (IExtension ex : allExtensions) {
                IConfigurationElement[] ce = ex.getConfigurationElements();

                // An extension that declares no configuration elements ends the whole lookup with
                // an IllegalStateException.
                if (ce == null || ce.length == 0) {
                    throw new IllegalStateException("No IReferencedObjectProvider implementation found"); //$NON-NLS-1$
                }

                // A CoreException from one element skips the remaining elements of that extension
                // but not later extensions, and the error is only logged.
                try {
                    for (IConfigurationElement c : ce) {
                        IReferencedObjectProvider provider =
                                (IReferencedObjectProvider) c.createExecutableExtension("class"); //$NON-NLS-1$
                        providers.add(provider);
                    }
                }
                catch (CoreException e) {
                    ALogger.getLogger(ReferencedObjectProviderFactoryEclipseImpl.class).error("Factory exception", e); //$NON-NLS-1$
                }
            }
        }

        return providers;
    }
}
