/*
 * Pairs a plugin with the extension that contributed it. Equality and hash use only the
 * extension's label, so two keepers whose extensions share a label are equal, whatever their
 * plugins.
 */
package com.renvorio.pacs.impaxee.plugin;

import org.eclipse.core.runtime.IExtension;

@SuppressWarnings("restriction")
public final class PluginKeeper {
    private final IExtension loader;
    private final IPlugin    plugin;

    PluginKeeper(IExtension loader, IPlugin plugin) {
        super();
        this.loader = loader;
        this.plugin = plugin;
    }

    public IExtension getPluginLoader() {
        return loader;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PluginKeeper == false) {
            return false;

        }
        return loader.getLabel().equals(((PluginKeeper) obj).loader.getLabel());
    }

    @Override
    public int hashCode() {
        return loader.getLabel().hashCode();
    }
}
