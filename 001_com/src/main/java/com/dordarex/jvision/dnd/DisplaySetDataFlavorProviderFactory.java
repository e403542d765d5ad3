package com.dordarex.jvision.dnd;

import com.renvorio.pacs.core.FactorySelector;

import java.util.Collection;

/**
 * A simple internal data flavor factory that creates the necessary factory instance depending on the supplied
 * environment.
 * 
 */
public abstract class DisplaySetDataFlavorProviderFactory {

    /// Instance
    private static DisplaySetDataFlavorProviderFactory implementation;

    /**
     * The constructor is package-private, so only implementations in this package can subclass.
     */
    DisplaySetDataFlavorProviderFactory() {
    }

    /**
     * Returns the unique factory instance of this class.
     * 
     * @return the singleton factory instance for this class
     */
    public static synchronized DisplaySetDataFlavorProviderFactory getInstance() {
        // Created lazily on first use; synchronized so only one instance is built.
        if (implementation == null) {
            initialize();
        }
        return implementation;
    }

    public Collection<IDisplaySetDataFlavorProvider> getDisplaySetDataFlavorProvider() {
        // Delegates to the singleton rather than to this, so the call works on any instance.
        return implementation.getDisplaySetDataFlavorProviderInt();
    }

    protected abstract Collection<IDisplaySetDataFlavorProvider> getDisplaySetDataFlavorProviderInt();

    /**
     * Initializes the factory instance.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(DisplaySetDataFlavorProviderFactory.class
                    .getName()));
            // The class name comes from FactorySelector and needs a public no-arg constructor.
            implementation = (DisplaySetDataFlavorProviderFactory) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            ex = e;
        }

        if (ex != null) {
            // Any reflection failure becomes unchecked, so getInstance fails loudly instead of
            // returning null.
            throw new RuntimeException("Failed to create factory " //$NON-NLS-1$
                    + DisplaySetDataFlavorProviderFactory.class.getName(), ex);
        }
    }
}
