/*
 * Loads the key object title provider from its extension point once, when the class is
 * initialized, and shares it through a single instance. With no contribution the provider is null.
 * More than one contribution, or a failure to create the class, throws during class
 * initialization.
 */
package com.renvorio.pacs.keyobject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class KeyObjectTitleProviderFactory {
	
    private static final String EXTENSION_POINT = "com.renvorio.pacs.core.shared.KeyObjectTitleProvider";
    /**
     * Runs while INSTANCE is built during static initialization; EXTENSION_POINT is a compile-time
     * constant, so it is already set.
     */
    private final IKeyObjectTitleProvider provider = loadExtension(EXTENSION_POINT);

    private static final KeyObjectTitleProviderFactory INSTANCE = new KeyObjectTitleProviderFactory();

    public static KeyObjectTitleProviderFactory getInstance() {
        return INSTANCE;
    }

    public IKeyObjectTitleProvider getProvider() {
        return provider;
    }

    private KeyObjectTitleProviderFactory() {
        // singleton constructor
    }

    private IKeyObjectTitleProvider loadExtension(String extensionPointId) {
        // Collects the elements of every extension on the point, so two extensions with one
        // element each count as two.
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
        if (configurationElements.length == 0) {
            return null;
        }
        if (configurationElements.length != 1) {
            throw new IllegalArgumentException("More than one KeyObjectTitleProvider");
        }
        try {
            return (IKeyObjectTitleProvider) configurationElements[0].createExecutableExtension("class");
        } catch (CoreException e) {
            // Wrapped unchecked, so the failure reaches whoever first touches the class.
            throw new RuntimeException(e);
        }
    }
}
