/*
 * Chooses the cache provider from the Eclipse extension registry when constructed. It scans every
 * configuration element of the data cache extension point, keeps the one with the highest priority
 * and instantiates its class attribute; getCacheInt then returns that instance.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class DataCacheProviderFactoryEclipseImpl extends DataCacheProviderFactory {
  private IDataCacheProvider cache;

  @Override
  public IDataCacheProvider getCacheInt() {
    return this.cache;
  }

  public DataCacheProviderFactoryEclipseImpl() {
    final IExtensionPoint extp =
      RegistryFactory.getRegistry().getExtensionPoint(IDataCacheProvider.DATA_CACHE_EXT_PT);

    IConfigurationElement bestCE = null;
    // Starting at -1 lets an element with priority 0 win, while a negative priority never wins;
    // among equal priorities the first one found is kept.
    int maxPriority = -1;
    for (IExtension el : extp.getExtensions()) {
      for (IConfigurationElement ce : el.getConfigurationElements()) {
        int priority = 0;
        try {
          priority = Integer.parseInt(ce.getAttribute("priority"));
        } catch (NumberFormatException e) {
          // missing or invalid priority counts as 0
        }
        if (priority > maxPriority) {
          maxPriority = priority;
          bestCE = ce;
        }
      }
    }

    if (bestCE == null)
      throw new IllegalStateException("no cache implementation found");

    // If creating the class fails, the error is logged and getCacheInt returns null.
    try {
      this.cache = (IDataCacheProvider) bestCE.createExecutableExtension("class");
    } catch (CoreException e) {
      ALogger.getLogger(DataCacheProviderFactoryEclipseImpl.class).error("Error creating cache", e);
      this.cache = null;
    }
  }
}
