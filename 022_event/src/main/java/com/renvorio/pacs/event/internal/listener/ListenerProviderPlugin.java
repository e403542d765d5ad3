/*
 * Static factory for listener providers. On first use it loads the implementation class named by
 * FactorySelector by reflection, and every create call then delegates to that one shared instance.
 */
package com.renvorio.pacs.event.internal.listener;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;

import java.lang.reflect.InvocationTargetException;

public abstract class ListenerProviderPlugin {

    private static ListenerProviderPlugin implementation;

    /**
     * Synchronized, so concurrent first calls initialize the implementation only once.
     */
    public static synchronized IEventListenerProvider<IEventListener> create( String extensionId) {
        if( implementation == null ){
            initialize();
        }
        return implementation.createInt(extensionId);
    }
    
    protected abstract IEventListenerProvider<IEventListener> createInt( String extensionId );
    
    private static synchronized void initialize() {
           
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory( ListenerProviderPlugin.class.getName()));
            // The loaded class needs an accessible no-argument constructor.
            implementation = (ListenerProviderPlugin) clazz.getDeclaredConstructor().newInstance();
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            // Any reflective failure is rethrown unchecked and implementation stays null, so a
            // later create tries again.
            throw new RuntimeException("failed to create factory " + ListenerProviderPlugin.class.getName(), ex);
        }
    }

}
