/*
 * Lazily creates one factory whose class name FactorySelector.createFactory derives from this
 * class's name, and builds it reflectively through a no-argument constructor. Subclasses supply
 * the unordered module list, and this class sorts it by display priority.
 * getDisplayOrderedHelpModules reads the static implementation rather than this, so getInstance
 * must have run first.
 */
package com.renvorio.pacs.listtext.lta.base.help;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

public abstract class HelpModuleFactory {

    private static HelpModuleFactory implementation;

    /**
     * Returns an instance of the factory.
     */
    public static synchronized HelpModuleFactory getInstance() {
        if (implementation == null) {
            initialize();
        }

        return implementation;
    }

    /**
     * Returns a list of all available help modules, ordered by descending display priority.
     */
    public List<IHelpModule> getDisplayOrderedHelpModules() {
        // Orders the list anew on each call and returns a new list.
        return getDisplayOrderedModules(implementation.getHelpModulesInt());
    }

    /**
     * Returns a list of all available help modules.
     */
    protected abstract List<IHelpModule> getHelpModulesInt();

    /**
     * Every reflective failure, including exceptions thrown inside the constructor, is wrapped in
     * a RuntimeException. implementation then stays null, so the next getInstance tries again.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(HelpModuleFactory.class
                    .getName()));
            implementation = (HelpModuleFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
        }

        if (ex != null) {
            throw new RuntimeException("failed to create factory " + HelpModuleFactory.class.getName(), ex);
        }
    }

    /**
     * Returns the given help modules ordered by descending display priority.
     *
     * @param availableList
     *            help modules to order
     */
    private List<IHelpModule> getDisplayOrderedModules(Iterable<IHelpModule> availableList)
    {
        // make elements ordered
        Vector<IHelpModule> orderedModules = new Vector<IHelpModule>();
        // Insertion sort: each module goes in front of the first entry whose priority is less than
        // or equal to its own. For priorities 5, 10, 5 the list becomes [5], then [10, 5], then
        // [10, the second 5, the first 5], so among equal priorities later modules come first.
        for	(IHelpModule module : availableList) {
            if (orderedModules.isEmpty())
                orderedModules.addElement(module);
            else {
                int i = 0;
                for (IHelpModule orderedModule : orderedModules) {
                    if (orderedModule.getDisplayOrderPriority() <= module.getDisplayOrderPriority()) {
                        break;
                    }
                    else {
                        i++;
                    }
                }
                orderedModules.insertElementAt(module, i);
            }
        }
        return orderedModules;
    }
}
