/*
 * Builds one data action for each plugin the user can pick. For a scope or a data provider, each
 * of these creates an inner action that starts its plugin on the first targeted display. The set
 * is DEFAULT plus every PluginName that is a plugin and not an autostart plugin. IDs are PLUGIN_ID
 * plus the enum name, and the inner actions look up their plugin in PluginManager by that ID each
 * time they need it, so availability, enabled state and tooltip follow the plugins registered at
 * that moment. Selection is only a local flag.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.impaxee.plugin.ManualPluginStarter;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.dordarex.jvision.plugin.DefaultPlugin;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class PluginActions implements PDataActionProvider {

    public static final String PLUGIN_ID = "PLUGIN_";
    /**
     * PLUGIN_ID followed by DEFAULT's enum name; this is the ID of the action that switches to the
     * default plugin.
     */
    public static final String PLUGIN_OFF = getPluginActionID(PluginName.DEFAULT);

    public static String getPluginActionID(final PluginName actionName) {
        // A null name maps to the default action's ID.
        if (actionName == null)
            return PLUGIN_OFF;
        return PLUGIN_ID + actionName.name();
    }

    /**
     * The result matches a PluginDataAction ID only if pluginName equals that enum constant's
     * name().
     */
    public static String getPluginActionID(final String pluginName) {
        if (pluginName == null)
            return PLUGIN_OFF;
        return PLUGIN_ID + pluginName;
    }

    @Override
    public List<PDataAction> getDataActions() {
        List<PDataAction> actions = new ArrayList<>();

        // DEFAULT is always first, whatever its place in the enum order.
        actions.add(new PluginDataAction(PluginName.DEFAULT));
        for (PluginName type : PluginName.values()) {
            // DEFAULT is already added; autostart plugins get no action
            if (type.isPlugin() && !type.isAutostartPlugin() && type != PluginName.DEFAULT)
                actions.add(new PluginDataAction(type));
        }

        return actions;
    }

    private static class PluginDataAction extends AbstractPDataAction {

        private PluginName type;

        /**
         * Constructs a new PluginDataAction
         *
         * @param actionType
         *            the type.
         */
        public PluginDataAction(final PluginName actionType) {
            // type is assigned before init is called, so any override that init reaches can
            // already read it.
            super(true);
            this.type = actionType;
            init();
        }

        @Override
        protected PAction createDataAction(final PDataScope scope, final PDataProvider dataProvider) {
            // Only the case with neither a scope nor a provider is rejected; either one alone is
            // enough to build the inner action.
            if ((scope == null) && (dataProvider == null)) {
                throw new ActionNotFoundException(getID());
            }
            return new PluginAction(scope, dataProvider);
        }

        @Override
        public PDataScope[] getAvailableScopes() {
            return new PDataScope[] { PDataScope.CurrentDisplay };
        }

        @Override
        public String getID() {
            return PLUGIN_ID + type.name();
        }

        /**
         * @return the icon definition for the plugin of this PAction or
         *         <code>null</code> if the plugin was not found
         * @see IPlugin
         */
        private IconDefinition getIcon() {
            // DEFAULT takes its icon from a new DefaultPlugin rather than from PluginManager;
            // other types get null when no plugin is registered for their ID.
            if (type == PluginName.DEFAULT) {
                return new DefaultPlugin().getIconDefinition();
            }
            IPlugin plugin = PluginManager.getPluginByActionCode(PLUGIN_ID + type.name());
            if (plugin != null) {
                return plugin.getIconDefinition();
            }
            return null;
        }

        /**
         * One instance per scope or provider, built by createDataAction; the plugin itself is
         * looked up again in each method rather than cached.
         */
        private class PluginAction extends SelectableInnerPAction implements PSelectableAction {

            private boolean selected = false;

            /**
             * Constructs a new PluginAction
             *
             * @param scope
             *            the scope.
             * @param provider
             *            the PDataProvider.
             */
            PluginAction(final PDataScope scope, final PDataProvider provider) {
                super(PluginDataAction.this.getIcon(), scope, provider);
            }

            @Override
            public KeyShortcut getDefaultShortcut() {
                // Only DEFAULT, EMPR and ANIM2D have default shortcuts, Alt+1, Alt+2 and Alt+3;
                // every other type gets none.
                if (type == PluginName.DEFAULT) {
                    return new KeyShortcut(KeyEvent.VK_1, InputEvent.ALT_MASK);
                } else if (type == PluginName.EMPR) {
                    return new KeyShortcut(KeyEvent.VK_2, InputEvent.ALT_MASK);
                } else if (type == PluginName.ANIM2D) {
                    return new KeyShortcut(KeyEvent.VK_3, InputEvent.ALT_MASK);
                }

                return null;
            }

            @Override
            public String getCaption() {
                return type.getCaption();
            }

            @Override
            public String getGroupName() {
                // Internal plugins go to a separate INTERNAL group instead of the general plugin
                // group.
                return type.isInternalPlugin() ? "INTERNAL" : PLUGINS_GROUP;
            }

            @Override
            public String getToolTipText() {
                if (type == PluginName.DEFAULT) {
                    return Messages.getString("CustomActions1.pluginsChoice.pluginOff.ToolTip");
                }

                // Returns null when no plugin is registered under this ID.
                IPlugin plugin = PluginManager.getPluginByActionCode(PluginDataAction.this.getID());
                if (plugin == null)
                    return null;

                return plugin.getDescription();
            }

            @Override
            public boolean perform(final Component uiComponent) {
                notifyActionPerformed();
                List<VisDisplay2> displays;
                // A scope takes precedence; the provider is used only when scope is null, and
                // createDataAction ensures it is then non-null.
                if (scope != null)
                    displays = AbstractPDataAction.getVisDisplays(scope);
                else
                    displays = provider.getVisDisplays();
                // No display means there is nothing to start, so the action reports failure.
                if (displays.isEmpty())
                    return false;

                final IPlugin plugin = PluginManager.getPluginByActionCode(PluginDataAction.this.getID());
                // Only the first display in the list gets the plugin, even when the scope yields
                // several.
                final VisDisplay2 display = displays.get(0);
                return new ManualPluginStarter(plugin, display).start();
            }

            @Override
            public void setSelected(final boolean isSelected) {
                // Selection is stored only for provider-backed instances; for scope-only instances
                // the call is ignored and isSelectedImpl stays false.
                if (this.provider != null)
                {
                    this.selected = isSelected;
                    fireSelectionChanged();
                }
            }

            @Override
            public boolean isEnabled(final VisData current) {
                // Needs the general enabled flag, a plugin registered for this ID, and that plugin
                // accepting the display set of current's parent.
                if (!isEnabled())
                    return false;

                IPlugin plugin = PluginManager.getPluginByActionCode(PluginDataAction.this.getID());
                return ((plugin != null) && plugin.areDataSuitable(current.getParent().getDisplaySet()));
            }

            @Override
            public boolean isSelectedImpl() {
                return this.selected;
            }

            @Override
            public boolean isAvailable() {
                // DEFAULT is always offered; every other type only while PluginManager has a
                // plugin for its ID.
                if (type == PluginName.DEFAULT)
                    return true;
                else
                    return (PluginManager.getPluginByActionCode(PluginDataAction.this.getID()) != null);
            }
        }
    }
}
