/*
 * Toggle for automatic display synchronization, backed by a boolean configuration key. The
 * superclass perform flips the stored value, and this class then acts on the current display's
 * synchronization manager according to the new state. The action is disabled for MAMMO2 plugin
 * displays and for images without an image position.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationManager;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;

/**
 * Action that toggles the automatic synchronization in the current display.
 */
public class AutomaticSyncAction extends ConfigBooleanAbstractPAction {

	public static final String ID = "AUTOMATIC_SYNCHRONISATION"; //$NON-NLS-1$

	public AutomaticSyncAction() {
		super(Config.impaxee.jvision.SYNCHRONIZE.AutoSync.getKey());
	}

	@Override
	public String getCaption() {
		return Messages.getString("AUTOSYNC_CHECKBOX_TOOLTIP_ONOFF"); //$NON-NLS-1$
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public boolean perform(Component uiComponent) {
		// The config value is toggled first, so isSelected below already reflects the new state.
		boolean result = super.perform(uiComponent);
		IDisplaySynchronizationManager syncManager = AbstractPDataAction.getCurrentDisplay().getSynchronizationManager();
		// Turning on starts automatic synchronization. Turning off while displays are still
		// synchronized runs the registered SYNCHRONIZE data action with AllDisplayed scope.
		if (isSelected()) {
			syncManager.startAutomaticSynchronization();
		}
		else if (syncManager.isSynchronized()) {
			PActionRegistry.getDataAction("SYNCHRONIZE", PDataScope.AllDisplayed).perform(uiComponent); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public boolean isEnabled(VisData current) {
		VisDisplayData displayData = current.getParent();
		if (displayData != null) {
			IPlugin plugin = displayData.getPlugin();
			if (plugin != null && plugin.getPluginName() == PluginName.MAMMO2) {
				return false;
			}
		}
		// Reached only when the parent display is not MAMMO2. The action is then enabled only if
		// it is enabled itself and the current image has an image position.
		return isEnabled() && current.getImageInformation().getImagePosition() != null;
	}

}
