/*
 * Lazily creates the LoginFactory singleton, whose concrete class comes from FactorySelector.
 * Through that singleton it exposes the list of ILogin plugins that the subclass supplies.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class LoginFactory {

    private static LoginFactory implementation;

    /**
     * Synchronized, so concurrent first calls create only one implementation.
     */
    public static synchronized LoginFactory getInstance() {
        if (implementation == null) {
            initialize();
        }

        return implementation;
    }

    /**
     * Always reads from the singleton, whichever instance this is called on.
     */
    public List<ILogin> getLoginFactories() {
        return implementation.getILoginsInt();
    }

    protected abstract List<ILogin> getILoginsInt();

    private static synchronized void initialize() {
        Exception ex = null;

        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(LoginFactory.class.getName()));
            // An exception thrown by the subclass constructor arrives here wrapped in
            // InvocationTargetException, so it also ends in the RuntimeException below.
            implementation = (LoginFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
        }

        if (ex != null) {
            throw new RuntimeException("failed to create factory " + LoginFactory.class.getName(), ex);
        }
    }
}
