/*
 * Lazily creates, by reflection, the one concrete handler factory whose class name FactorySelector
 * resolves for this class's name, and exposes the handlers it builds.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class SetAsideHandlerFactory
{
    private static SetAsideHandlerFactory implementation;

    /**
     * Synchronized, so concurrent first calls create at most one implementation.
     */
    public static synchronized SetAsideHandlerFactory getInstance()
    {
        if (implementation == null) {
            initialize();
        }
        return implementation;
    }

    /**
     * Delegates to the shared implementation, not to this receiver.
     */
    public ISetAsideHandler[] getHandlers()
    {
        return implementation.getHandlersInt();
    }

    protected abstract ISetAsideHandler[] getHandlersInt();

    /**
     * Any reflective failure is rethrown as RuntimeException, and implementation stays null, so
     * the next getInstance call tries again.
     */
    private static synchronized void initialize()
    {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(SetAsideHandlerFactory.class.getName()));
            implementation = (SetAsideHandlerFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
        }
		if (ex != null) {
            throw new RuntimeException("failed to create factory " + SetAsideHandlerFactory.class.getName(), ex);
        }

    }
}
