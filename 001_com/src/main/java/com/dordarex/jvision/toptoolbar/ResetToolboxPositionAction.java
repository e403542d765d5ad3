/*
 * Moves the plugin toolbox to the mouse pointer and makes it visible there; the action is listed
 * in the plugins group with its own icon.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;

/**
 *  Toolbar action to put the toolbox on the current mouse position.
 */
public class ResetToolboxPositionAction extends AbstractPAction {

    public static final String ID = "RESET_TOOLBOX_POSITION";

    public ResetToolboxPositionAction() {
        super("reset_toolbox_position.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("RESET_TOOLBOX_POSITION.Caption");
    }

    @Override
    public String getGroupName() {
        return PLUGINS_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("RESET_TOOLBOX_POSITION.ToolTip");
    }

    @Override
    public boolean perform(Component mainActionToolbar) {

        notifyActionPerformed();

        // MouseInfo gives the pointer location in screen coordinates, not relative to the passed
        // component, which this method does not use.
        Point mousepoint = MouseInfo.getPointerInfo().getLocation();
        JVision2.getMainFrame().getPluginToolbox().setToolboxVisibleOnPosition(mousepoint);

        return true;
    }
}
