/*
 * Obtains the system settings from the platform extension registry. It reads the configuration
 * elements contributed to the ICoreSystemSettings extension point and instantiates the class named
 * by the "class" attribute of the first element. When none is registered, or creation throws a
 * CoreException, it only logs and settings stays null.
 */
package com.renvorio.pacs.systemsettings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class SystemSettingsFactoryEclipseImpl extends SystemSettingsFactory {

    protected SystemSettingsFactoryEclipseImpl() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(ICoreSystemSettings.EXT_PT);
        IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
        if (configurationElements == null || configurationElements.length == 0) {
            logger.warn("no system settings provider registered!");
        } else {
            // Extra contributions are ignored apart from the warning.
            if (configurationElements.length > 1) {
                logger.warn("multiple system settings providers registered, using first one found");
            }
            try {
                settings = (ICoreSystemSettings) configurationElements[0].createExecutableExtension("class");
            } catch (CoreException e) {
                logger.error("failed to create system settings provider", e);
            }
        }
    }
}
