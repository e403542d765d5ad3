/*
 * Collects every priors hook registered at the PriorsHook extension point when the factory is
 * constructed, creating each from its configuration element's class attribute, and gives that list
 * to the base factory through getPriorsHooksInt.
 */
package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class PriorHooksFactoryEclipseImpl extends PriorHooksFactory {

   private List<IPriorsHook> modules = new Vector<>();

   public PriorHooksFactoryEclipseImpl() {
      IExtensionPoint extp = Platform.getExtensionRegistry()
            .getExtensionPoint("com.renvorio.pacs.listtext.integration.PriorsHook"); //$NON-NLS-1$

      for (IExtension ex : extp.getExtensions()) {
         IConfigurationElement[] ce = ex.getConfigurationElements();

         // An extension that declares no configuration elements makes the constructor throw, so no
         // hooks from any extension are kept.
         if (ce == null || ce.length == 0) {
            throw new IllegalStateException("No leftpanel module implementation found"); //$NON-NLS-1$
         }

         // The try wraps the whole element loop, so a CoreException on one element is logged and
         // skips that extension's remaining elements, while later extensions are still read.
         try {
            // fetch ALL implementations
            for (IConfigurationElement c : ce) {
               IPriorsHook module = (IPriorsHook) c.createExecutableExtension("class"); //$NON-NLS-1$
               modules.add(module);
            }
         }
         catch (CoreException e) {
            ALogger.getLogger("Factory").error("Factory exception", e); //$NON-NLS-1$ //$NON-NLS-2$
         }
      }
   }

   @Override
   protected List<IPriorsHook> getPriorsHooksInt() {
      return modules;
   }

}
