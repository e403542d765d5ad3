/*
 * Supplies the ProgressManager extension point's contributions to ProgressManagerFactory, creating
 * each configuration element's class attribute as a provider; the base constructor then uses only
 * the first provider returned, or a fake manager when none exists.
 */
package com.renvorio.pacs.listtext.lta.progress;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ProgressManagerFactoryEclipseImpl extends ProgressManagerFactory {

   @Override
   protected List<IProgressManagerProvider> getProvidersInt() {
      // Every call builds a new list and new provider instances, and the base constructor calls
      // this method a second time to take the first provider.
      List<IProgressManagerProvider> providers = new Vector<>();
      IExtensionPoint extp = Platform.getExtensionRegistry()
            .getExtensionPoint("com.renvorio.pacs.listtext.integration.ProgressManager"); //$NON-NLS-1$

      for (IExtension ex : extp.getExtensions()) {
         IConfigurationElement[] ce = ex.getConfigurationElements();
         // This exception is thrown during reflective construction, so
         // ProgressManagerFactory.initialize reports it wrapped in its RuntimeException.
         if (ce == null || ce.length == 0) {
            throw new IllegalStateException("No action implementation found"); //$NON-NLS-1$
         }

         // A CoreException skips the rest of this extension's elements but not later extensions.
         try {
            // fetch ALL implementations
            for (IConfigurationElement c : ce) {
               IProgressManagerProvider provider = (IProgressManagerProvider) c.createExecutableExtension("class"); //$NON-NLS-1$
               providers.add(provider);
            }
         }
         catch (CoreException e) {
            ALogger.getLogger("Factory").error("Factory exception", e); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
      return providers;
   }

}
