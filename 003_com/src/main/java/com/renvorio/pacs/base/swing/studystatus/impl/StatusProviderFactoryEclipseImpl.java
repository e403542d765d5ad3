/*
 * Builds the provider list from Eclipse extension registry contributions, instantiating the class
 * named in each configuration element; the base class sorts the list.
 */
package com.renvorio.pacs.base.swing.studystatus.impl;

import com.renvorio.pacs.base.swing.studystatus.IStudyStatusHandlerProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class StatusProviderFactoryEclipseImpl extends StatusProviderFactory {
    @Override
    protected List<IStudyStatusHandlerProvider> getHandlerFactoriesInt() {
	List<IStudyStatusHandlerProvider> providers = new Vector<IStudyStatusHandlerProvider>();
	IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.base.swing.StudyStatusHandlerProvider");
	IExtension[] extensions = extp.getExtensions();

        for (IExtension ex : extensions) {
            IConfigurationElement[] ce = ex.getConfigurationElements();
            // An extension that declares no configuration elements stops the whole scan with an
            // exception instead of being skipped.
            if (ce == null || ce.length == 0) {
                throw new IllegalStateException("No patient view implementation found");
            }
            // The try wraps the inner loop, so a CoreException logs and drops that element and any
            // elements after it in the same extension, while other extensions are still read.
            try {
                for (IConfigurationElement c: ce) {
                    IStudyStatusHandlerProvider provider = (IStudyStatusHandlerProvider)c.createExecutableExtension("class");
                    providers.add(provider);
                }
            } catch (CoreException e) {
                ALogger.getLogger("Factory").error("Factory exception", e);
            }

        }
        return providers;
    }
}
