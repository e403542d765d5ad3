/*
 * Holds one process-wide plugin factory, created on the first getInstance call from the class name
 * that FactorySelector returns for this class's name. Subclasses supply the keeper list through
 * getPluginsInt, and the package-level readers always consult that singleton rather than the
 * instance they are called on.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.core.FactorySelector;

import java.util.ArrayList;
import java.util.List;

abstract class PluginFactory {

    private static PluginFactory implementation;

    public PluginFactory() {
        super();
    }

    static synchronized PluginFactory getInstance() {
        if (implementation == null) {
            // Runs under the class lock held by getInstance, so only one factory is created; if
            // creation throws, implementation stays null and the next call tries again.
            initialize();
        }
        return implementation;
    }

    List<PluginKeeper> getPluginKeeper() {
        return implementation.getPluginsInt();
    }

    List<IPlugin> getPlugins() {
        List<IPlugin> l = new ArrayList<IPlugin>();
        for (PluginKeeper pk : implementation.getPluginsInt()) {
            l.add(pk.getPlugin());
        }
        return l;
    }

    protected abstract List<PluginKeeper> getPluginsInt();

    private static synchronized void initialize() {

        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(PluginFactory.class.getName()));
            implementation = (PluginFactory) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            ex = e;
        }
        if (ex != null) {
            throw new RuntimeException("failed to create factory " + PluginFactory.class.getName(), ex);
        }
    }

}
