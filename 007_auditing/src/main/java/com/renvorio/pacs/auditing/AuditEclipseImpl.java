/*
 * Picks the auditing service once, in the constructor, from the first element of the first
 * extension contributed to the auditing extension point, creating the class named by its class
 * attribute. If nothing is contributed or creation fails, NoAuditing is used, so the getter
 * returns a non-null service until setInstanceInt replaces it.
 */
package com.renvorio.pacs.auditing;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class AuditEclipseImpl extends Audit {

  private static final ALogger LOGGER = ALogger.getLogger(AuditEclipseImpl.class);

  private IAuditing auditing;

  public AuditEclipseImpl() {
    IExtensionPoint extensionPoint;
    IExtension[] datasources;

    extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.auditing.Auditing");
    datasources = extensionPoint.getExtensions();
    // Only the first extension and its first element count; others are ignored.
    if (datasources != null && datasources.length > 0) {
      IConfigurationElement[] elems = datasources[0].getConfigurationElements();
      if (elems != null && elems.length > 0) {
        try {
          auditing = (IAuditing) elems[0].createExecutableExtension("class");
        } catch (CoreException ex) {
          // The failure is logged, not rethrown, so construction ends with the fallback below.
          LOGGER.error("could not instantiate auditing", ex);
        }
      }
    }
    if (auditing == null) {
      auditing = new NoAuditing();
    }
  }

  @Override
  public IAuditing getInstanceInt() {
    return auditing;
  }

  @Override
  public void setInstanceInt(IAuditing auditing) {
    this.auditing = auditing;
  }
}
