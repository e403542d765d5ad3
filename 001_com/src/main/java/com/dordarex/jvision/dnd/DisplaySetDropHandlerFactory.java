package com.dordarex.jvision.dnd;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * A simple internal Drag&amp;Drop handler factory that creates the necessary factory instance depending on the supplied
 * environment.
 * 
 */
public abstract class DisplaySetDropHandlerFactory {

    /// Instance
    private static DisplaySetDropHandlerFactory implementation;

    /**
     * Returns the unique factory instance of this class.
     * 
     * @return the singleton factory instance for this class
     */
    public synchronized static DisplaySetDropHandlerFactory getInstance() {
        // Initialized lazily; a failed initialize throws, so the next call will try again.
        if (implementation == null) {
            initialize();
        }
        return implementation;
    }

    /**
     * @return List of {@link IDisplaySetDropHandler}s to be processed
     * @see DisplaySetDropHandlerFactoryEclipseImpl
     * 
     */
    public List<IDisplaySetDropHandler> getDisplaySetDropHandlers() {
        // Uses the singleton's list; the list is sorted in the Eclipse implementation.
        return implementation.getDisplaySetDropHandlersInt();
    }

    protected abstract List<IDisplaySetDropHandler> getDisplaySetDropHandlersInt();

    /**
     * Initializes the factory instance.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(DisplaySetDropHandlerFactory.class.getName()));
            // The implementation class name comes from FactorySelector and needs a public no-arg
            // constructor.
            implementation = (DisplaySetDropHandlerFactory) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            ex = e;
        }
        if (ex != null) {
            throw new RuntimeException("Failed to create factory " + DisplaySetDropHandlerFactory.class.getName(), ex); //$NON-NLS-1$
        }
    }
}
