/*
 * Toolbar action that shows or hides a dropdown panel holding the first top-toolbar component of
 * the plugin whose name matches PluginName.TF. The plugin is looked up by name through
 * PluginManager on every call, so the action counts as available only while such a plugin is
 * registered. It is enabled only for the image classes in supportedTypes. perform toggles the
 * dropdown: a visible one is hidden, otherwise a new one is built and anchored at the clicked
 * component. The action registers itself as its own listener, so losing the enabled state hides
 * the dropdown and every hideable tab panel of the plugin.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.gui.util.panel.flexible.FlexiblePassiveDropdownPanel;
import com.dordarex.jvision.main.AbstractToolBarTabPanel;
import com.dordarex.jvision.main.IHideableToolBarTabPanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.EnumSet;

public class TFPluginAction extends AbstractPAction implements PActionListener {
    public static final String ID = "TF_PLUGIN";
    /**
     * Image classes for which isEnabled(VisData) can return true; any other class disables the
     * action for that image.
     */
    private static final EnumSet<IImageInformation.ImageClass> supportedTypes = EnumSet.of(
            IImageInformation.ImageClass.CT,
            IImageInformation.ImageClass.MR,
            IImageInformation.ImageClass.NM,
            IImageInformation.ImageClass.PT,
            IImageInformation.ImageClass.SC,
            IImageInformation.ImageClass.UNKNOWN);

    /**
     * Dropdown from the most recent show; null until perform first shows one, then kept so the
     * next perform can hide it.
     */
    private FlexiblePassiveDropdownPanel nuclearMedicinePalette;

    public TFPluginAction() {
        super("nm_palette.svg");
        // Self-registration makes enabledStateChanged below run when this action's enabled state
        // changes.
        addListener(this);
    }

    @Override
    public String getCaption() {
        return getToolTipText();
    }

    @Override
    public String getGroupName() {
        return WINDOW_LEVEL_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("FixedActions.nuclearMedicinePalette.ToolTip");
    }

    @Override
    public boolean isAvailable() {
        // Availability follows plugin registration alone, not the image shown.
        IPlugin tfPlugin = getPluginTf();
        return tfPlugin != null;
    }

    @Override
    public boolean isEnabled(VisData current) {
        // Both the general enabled flag and the image class of the current data must pass; for
        // example a CT image qualifies while a class outside the set does not.
        return isEnabled() && supportedTypes.contains(current.getImageInformation()
                .getImageClass());
    }

    /**
     * Linear scan by index over the registered plugins; the first whose name equals the TF plugin
     * name wins, and null is returned when none matches.
     */
    private IPlugin getPluginTf() {
        for (int i = 0; i < PluginManager.getPluginCount(); i++) {
            IPlugin plugin = PluginManager.getPlugin(i);
            if (PluginName.TF.getPluginName()
                    .equals(plugin.getName())) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Without the plugin nothing happens and false is returned, before any listener is
        // notified.
        if (getPluginTf() == null) {
            return false;
        }
        notifyActionPerformed();

        // A shown panel is hidden; a panel that is null or already hidden leads to a fresh panel
        // being created instead of the old one being reused.
        if (nuclearMedicinePalette != null && !nuclearMedicinePalette.isHidden()) {
            nuclearMedicinePalette.setHidden(true);
        } else {
            IPlugin tfPlugin = getPluginTf();
            Component[] panels = tfPlugin.getTopToolBarComponents();

            // The panel is attached to the main frame's top toolbar, so the main frame must
            // already exist when this runs.
            nuclearMedicinePalette = new FlexiblePassiveDropdownPanel("TF", JVision2.getMainFrame()
                    .getTopToolbar(), false, false);
            // Only the first plugin component is shown; an empty array from the plugin makes this
            // index throw.
            nuclearMedicinePalette.add(panels[0]);
            nuclearMedicinePalette.setCurrentPosition(uiComponent);
            nuclearMedicinePalette.setHidden(false);
        }
        return true;
    }

    @Override
    public void selectionStateChanged(boolean newState) {
    }

    @Override
    public void contentChanged(String text, String tooltip, boolean iconsChanged) {
    }

    @Override
    public void enabledStateChanged(boolean newState) {
        // Only the transition to disabled triggers hiding; becoming enabled leaves the panels
        // untouched.
        if (!newState) {
            if (nuclearMedicinePalette != null) {
                nuclearMedicinePalette.setHidden(true);
            }
            IPlugin tfPlugin = getPluginTf();
            if (tfPlugin != null) {
                // Panels that do not implement IHideableToolBarTabPanel are left as they are.
                for (AbstractToolBarTabPanel panel : getPluginTf().getTopToolBarComponents()) {
                    if (panel instanceof IHideableToolBarTabPanel) {
                        ((IHideableToolBarTabPanel) panel).hideGUI();
                    }
                }
            }
        }
    }
}
