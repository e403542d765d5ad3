/*
 * Applies a plugin to a display, first fetching lossless images when the display set is still
 * being filled with lossy ones. It gives the lossless-fetcher superclass the action to run, the
 * abort handling that restores toolbar selection, and message texts that name the plugin's
 * description.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.data.fetcher.AbstractLosslessImageFetcher;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.EventQueue;
import java.text.MessageFormat;

public class PluginStarter extends AbstractLosslessImageFetcher {
    protected final IPlugin             plugin;
    protected final IDisplayState       initialDisplayState;

    public PluginStarter(IPlugin plugin, VisDisplay2 display) {
        this(plugin, display, null);
    }

    protected PluginStarter(IPlugin plugin, VisDisplay2 display, IDisplayState initialDisplayState) {
        // The superclass gets a null display set when the display holds no data.
        super(display, display.getData() == null ? null : display.getData().getDisplaySet());
        this.plugin = plugin;
        this.initialDisplayState = initialDisplayState;
    }

    public boolean start() {
        if (display.hasData() == false) {
            return false;
        }

        // A default plugin, including a null one, is applied at once, as is any plugin when the
        // display set is not being lossy-prefetched; otherwise the lossless download is started
        // later on the event dispatch thread and start still returns true.
        if (isDefaultPlugin() || display.getData().getDisplaySet().isBeingLossyPrefetched() == false) {
            executeAction();
        } else {
            EventQueue.invokeLater(this::startLosslessImageDownload);
        }

        return true;
    }

    @Override
    protected void executeAction() {
        display.getData().setType(plugin, getActivationMode(), initialDisplayState);
    }

    /**
     * Subclasses override this to report a different activation mode; executeAction passes it to
     * setType.
     */
    protected ActivationMode getActivationMode() {
        return ActivationMode.MANUAL;
    }

    @Override
    protected String getLossyImageWarningMessage() {
        return MessageFormat.format(Messages.getString("PluginStarter.LossyImageWarning.Message"), plugin.getDescription());
    }

    @Override
    protected void abortLosslessImageDownload() {
        revertToPreviousPlugin();
    }

    /**
     * Deselects this plugin's toolbar action and reselects the plugin the display currently shows,
     * or the off action when the display has no data.
     */
    protected void revertToPreviousPlugin() {
        String pluginActionId = PluginActions.getPluginActionID(plugin.getPluginName());
        setSelectionState(pluginActionId, false);
        String activePluginActionId;
        if (display.hasData()) {
            activePluginActionId = PluginActions.getPluginActionID(display.getData().getPlugin().getPluginName());
        } else {
            activePluginActionId = PluginActions.PLUGIN_OFF;
        }
        setSelectionState(activePluginActionId, true);
    }

    /**
     * Action ids the display does not have are ignored; any action found is cast to
     * PSelectableAction, so it must be selectable, and forcedSelectionChanged runs after the new
     * state is set.
     */
    private void setSelectionState(String actionId, boolean isSelected) {
        if (display.hasAction(actionId)) {
            PAction action = display.getAction(actionId);
            ((PSelectableAction) action).setSelected(isSelected);
            action.forcedSelectionChanged();
        }
    }

    private boolean isDefaultPlugin() {
        return (plugin == null) || plugin.isDefaultPlugin();
    }

    @Override
    protected String getLosslessImageDownloadErrorMessage() {
        return MessageFormat.format(Messages.getString("PluginStarter.LosslessImageDownloadError.Message"), plugin.getDescription());
    }
}
