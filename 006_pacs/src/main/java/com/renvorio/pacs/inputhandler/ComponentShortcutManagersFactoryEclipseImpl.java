/*
 * Fills the inherited manager map from the Eclipse extension registry. It looks at each
 * ComponentShortcutManagerProvider element of the provider extension point that has a class
 * attribute. The platform instantiates that class, the provider is asked for its manager, and the
 * manager is stored under its own providing component ID. A later manager with the same ID
 * therefore replaces an earlier one.
 */
package com.renvorio.pacs.inputhandler;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * eclipse plugin dependent implementation
 *
 */
public class ComponentShortcutManagersFactoryEclipseImpl extends ComponentShortcutManagersFactory
{
    private static final ALogger LOGGER = ALogger.getLogger(ComponentShortcutManagersFactoryEclipseImpl.class);

    private static final String COMPONENT_SHORTCUT_MANAGER_PROVIDER_ELEMENT = "ComponentShortcutManagerProvider";
    private static final String CLASS_ATTRIBUTE = "class";

    @Override
    protected void registerComponentShortcutManagers()
    {
	final IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
		IComponentShortcutManagerProvider.EXTENSION_POINT);
	for (final IExtension extension : extp.getExtensions())
	    for (final IConfigurationElement element : extension.getConfigurationElements())
		if (element.getName().equals(
			ComponentShortcutManagersFactoryEclipseImpl.COMPONENT_SHORTCUT_MANAGER_PROVIDER_ELEMENT))
		{
		    final String executableExtensionClassName = element
			    .getAttribute(ComponentShortcutManagersFactoryEclipseImpl.CLASS_ATTRIBUTE);
		    // Elements without a class attribute are skipped silently.
		    if (executableExtensionClassName != null)
			try
			{
			    IComponentShortcutManagerProvider provider = (IComponentShortcutManagerProvider) element
				    .createExecutableExtension(ComponentShortcutManagersFactoryEclipseImpl.CLASS_ATTRIBUTE);
			    IComponentShortcutManager shortcutManager = provider.getShortcutManager();
			    // The map key comes from the manager itself, not from the extension declaration.
			    String providingComponentID = shortcutManager.getProvidingComponentID();
			    componentShortcutManagers.put(providingComponentID, shortcutManager);

			    LOGGER.debug("registered component shortcut manager provider: {}/{}", providingComponentID,
				    shortcutManager);
			}
			catch (final CoreException e)
			{
			    // A provider that cannot be instantiated is only logged, so the remaining elements
			    // are still registered.
			    LOGGER.error(
				    "Failed to create instance of executable extension IComponentShortcutManagerProvider: '{}'",
				    element.getAttribute(ComponentShortcutManagersFactoryEclipseImpl.CLASS_ATTRIBUTE), e);
			}

		}
    }

}
