package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.text.MessageFormat;

/**
 * {@link ManualPluginStarter} is an extension of the {@link PluginStarter} class starting the Plugin with a manual action.
 * The actual plugin is only started if the plugin is processing the selected data correctly (See {@link PluginStarter})
 *
 */
public class ManualPluginStarter extends PluginStarter {

    /**
     * Creates the Plugin Starter with the given Plugin and the {@link VisDisplay2} as context for the plugin.
     */
    public ManualPluginStarter(IPlugin plugin, VisDisplay2 display) {
        super(plugin, display);
    }

    /**
     * Creates the Plugin Starter with the given Plugin and the {@link VisDisplay2} as context for the plugin. An initial display state
     * can be set with the third parameter.
     */
    public ManualPluginStarter(IPlugin plugin, VisDisplay2 display, IDisplayState initialDisplayState) {
        super(plugin, display, initialDisplayState);
    }

    @Override
    protected void executeAction() {
        // Unsuitable data shows an info message naming the plugin, reverts to the previous plugin
        // and returns before any start work, so the toolbox is never attached for rejected data.
        if (this.plugin != null && !this.plugin.areDataSuitable(this.display.getData().getDisplaySet())) {
            Message.info(MessageFormat.format(Messages.getString("PluginStarter.UnsupportedData.Message"), this.plugin.getDescription())); //$NON-NLS-1$
            this.revertToPreviousPlugin();
            return;
        }
        super.executeAction();
        // Marks the first view as last modified, so the main frame's last-modified display below
        // is normally this display; with no views it may be another display.
        if (this.display.getVisViewCount() > 0) {
            Vis2 vis = this.display.getVisView(0);
            vis.makeTheLastModified();
        }
        VisDisplay2 vd = JVision2.getMainFrame().getLastModifiedDisplay();
        // Attaches the plugin toolbox to whichever display the main frame reports as last
        // modified, using that display's own plugin.
        JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginStart(vd, vd.getData().getPlugin());

        // set the initial orientation
        if (this.initialDisplayState != null && this.plugin != null && this.plugin.getPluginName() == PluginName.EMPR) {
            Orientation preferedOrientation = this.initialDisplayState.getPreferedOrientation();
            if (preferedOrientation != null) {
                this.display.setNavigationPosition(preferedOrientation.ordinal());
            }
        }
    }
}
