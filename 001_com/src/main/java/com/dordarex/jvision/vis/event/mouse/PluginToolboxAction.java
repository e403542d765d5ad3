/*
 * Opens the main frame's plugin toolbox dialog for the view tied to the triggering component, and
 * refuses when there is no view or when its vis cannot show a menu.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Component;

public class PluginToolboxAction extends AbstractPAction {
	
	public static final String ID = "SHOW_PLUGIN_TOOLBOX";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return PLUGINS_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("PluginToolbox.ShowToolboxAction.Caption"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("PluginToolbox"); //$NON-NLS-1$
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(400, 4224);
	}

	@Override
	public boolean perform(Component uiComponent) {
		View view = MouseUtils.getAssociatedView(uiComponent);
		// Both refusals return false before notifyActionPerformed, so listeners are told only when
		// the dialog is actually shown.
		if (view == null) return false;
		
		final Vis2 vis = view.getVisView();
		if (!vis.canShowMenu()) {
			return false;
		}
		
		notifyActionPerformed();
		JVision2.getMainFrame().getPluginToolbox().showDialog();
		return true;
	}

}
