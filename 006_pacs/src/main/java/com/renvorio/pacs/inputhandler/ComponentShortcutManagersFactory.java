/*
 * Holds the process-wide registry of component shortcut managers, keyed by each manager's
 * providing component ID. At class initialization it loads the concrete subclass named by
 * FactorySelector and creates it through its no-argument constructor. It then lets that subclass
 * fill the map before any caller can obtain it through getImplementation.
 */
package com.renvorio.pacs.inputhandler;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * implementation independent of any external framework.<br>
 * only framework dependent implementation needs to be provided
 *
 */
public abstract class ComponentShortcutManagersFactory
{

    Map<String, IComponentShortcutManager> componentShortcutManagers = new HashMap<>();

    private static ComponentShortcutManagersFactory implementation = ComponentShortcutManagersFactory.initialize();

    private static synchronized ComponentShortcutManagersFactory initialize()
    {
	try
	{
	    final Class<?> clazz = Class.forName(FactorySelector.createFactory(ComponentShortcutManagersFactory.class.getName()));
	    final ComponentShortcutManagersFactory componentShortcutManagerFactoryImpl = (ComponentShortcutManagersFactory) clazz
		    .getDeclaredConstructor().newInstance();
	    componentShortcutManagerFactoryImpl.registerComponentShortcutManagers();
	    return componentShortcutManagerFactoryImpl;
	}
	catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
	    | InvocationTargetException | NoSuchMethodException | SecurityException e1)
	{
	    // This is thrown during static initialization, so the first use of the class fails with
	    // ExceptionInInitializerError.
	    throw new RuntimeException("failed to create factory " + ComponentShortcutManagersFactory.class.getName(), e1);
	}
    }

    public static ComponentShortcutManagersFactory getImplementation()
    {
	return ComponentShortcutManagersFactory.implementation;
    }

    protected abstract void registerComponentShortcutManagers();

    public List<IComponentShortcutManager> getAllShortcutManagers()
    {
	// Returns a copy, so callers may change the list without touching the registry.
	return new ArrayList<>(componentShortcutManagers.values());
    }

    public IComponentShortcutManager getComponentShortcutManager(final String providingComponentID)
    {
	// Returns null when no manager was registered for the ID.
	return componentShortcutManagers.get(providingComponentID);
    }

}
