/*
 * Static lookups over the factory's plugins: by index into the keeper list, or by name or action
 * id through a linear search that returns the first match or null. Name and action-id searches
 * skip plugins flagged noDisplayPlugin, except that getTFPlugin allows them.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.jvision.plugin.PluginName;

import java.util.List;

public abstract class PluginManager {

    public static int getPluginCount() {
        return PluginFactory.getInstance().getPluginKeeper().size();
    }

    /**
     * An index outside the keeper list throws IndexOutOfBoundsException.
     */
    public static IPlugin getPlugin(int index) {
        return PluginFactory.getInstance().getPluginKeeper().get(index).getPlugin();
    }

    public static PluginKeeper getPluginKeeper(int index) {
        return PluginFactory.getInstance().getPluginKeeper().get(index);
    }

    public static IPlugin getTFPlugin() {
        return getPlugin(PluginName.TF.getPluginName(), true);
    }

    public static IPlugin getPlugin(String name) {
        // A null or empty name returns null without searching; getPluginByActionCode rejects only
        // null.
        if ((name == null) || (name.length() < 1)) {
            return null;
        }
        return getPlugin(name, false);
    }

    private static IPlugin getPlugin(String name, boolean isNonDisplayPluginAllowed) {
        List<IPlugin> plugins = PluginFactory.getInstance().getPlugins();
        for (IPlugin p : plugins) {
            if (p.getName().equals(name) && (!p.noDisplayPlugin() || isNonDisplayPluginAllowed)) {
                return p;
            }
        }
        return null;
    }

    public static IPlugin getPluginByActionCode(String id) {
        if (id == null) {
            return null;
        }
        List<IPlugin> plugins = PluginFactory.getInstance().getPlugins();
        for (IPlugin p : plugins) {
            if (p.getActionID().equals(id) && !p.noDisplayPlugin()) {
                return p;
            }
        }
        return null;
    }
}
