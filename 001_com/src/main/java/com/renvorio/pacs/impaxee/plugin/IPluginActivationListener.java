/*
 * Callback told which plugin is about to be activated for which display data; implementations are
 * registered under EXT_PT.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplayData;

public interface IPluginActivationListener {

	/**
	 * Extension point of {@link IPluginActivationListener}
	 */
	static final String EXT_PT = "com.renvorio.pacs.impaxee.PluginActivationListener";//$NON-NLS-1$

	public void pluginWillBeActivated(VisDisplayData disp, PluginName pluginName);
}
