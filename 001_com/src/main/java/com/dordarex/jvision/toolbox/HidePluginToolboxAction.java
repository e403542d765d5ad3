/*
 * Registry action that hides the main frame's plugin toolbox, listed in the plugin group; its
 * caption reuses the localized tooltip text.
 */
package com.dordarex.jvision.toolbox;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;

public class HidePluginToolboxAction extends AbstractPAction {

    public static final String ID = "HIDE_PLUGIN_TOOLBOX"; //$NON-NLS-1$

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return PLUGINS_GROUP;
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Calls the package-private hideDialog, which also clears the toolbox's visibility flag,
        // so later attaches keep it hidden unless the plugin requires it.
        JVision2.getMainFrame().getPluginToolbox().hideDialog();
        return true;
    }

    @Override
    public String getCaption() {
        return getToolTipText();
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("PluginToolbox.HideToolboxAction.ToolTip"); //$NON-NLS-1$
    }

}
