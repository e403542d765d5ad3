/*
 * Provides one lazily created, process-wide factory whose concrete class name comes from
 * FactorySelector and is loaded by reflection. Callers first get the instance and then ask it for
 * the flavor providers, which are supplied by the subclass's implementation of the abstract
 * method.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.core.FactorySelector;

import java.util.Collection;

public abstract class VisDisplayDataFlavorProviderFactory {

    private static VisDisplayDataFlavorProviderFactory implementation = null;

    /**
     * Package-private, so only classes in this package can subclass the factory.
     */
    VisDisplayDataFlavorProviderFactory() {}

    /**
     * Synchronized, so concurrent first calls create only one implementation; if creation throws,
     * the field stays null and the next call tries again.
     */
    public synchronized static VisDisplayDataFlavorProviderFactory getInstance() {
        if (implementation == null) {
            initialize();
        }
        return implementation;
    }

    /**
     * Reads the static singleton rather than this, so the result is the same whichever instance it
     * is called on.
     */
    public Collection<IVisDisplayDataFlavorProvider> getVisDisplayDataFlavorProvider() {
        return implementation.getVisDisplayDataFlavorProviderInt();
    }

    protected abstract Collection<IVisDisplayDataFlavorProvider> getVisDisplayDataFlavorProviderInt();

    /**
     * Instantiates the factory implementation selected by the
     * {@link FactorySelector}.
     */
    private synchronized static void initialize() {
        // Any of the three reflection failures is caught and rethrown as one unchecked
        // RuntimeException that keeps the cause.
        Exception ex = null;
        try {
            String className = FactorySelector.createFactory( VisDisplayDataFlavorProviderFactory.class.getName() );
            Class<?> factoryClass = Class.forName( className );
            implementation = (VisDisplayDataFlavorProviderFactory) factoryClass.newInstance();
        }
        catch ( ClassNotFoundException e ) {
            ex = e;
        }
        catch ( InstantiationException e ) {
            ex = e;
        }
        catch ( IllegalAccessException e ) {
            ex = e;
        }
        if ( ex != null ) {
            throw new RuntimeException( "Failed to create factory " //$NON-NLS-1$
                            + VisDisplayDataFlavorProviderFactory.class.getName(), ex );
        }
    }
}
