/*
 * Base for actions tied to one display plugin type: the group name and scope come from the plugin
 * name, and the tooltip repeats the caption. getCurrentPlugin returns the plugin of the
 * last-modified image's display only when that display has data and its plugin is an instance of
 * the given class; otherwise it returns null.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplay2;

public abstract class AbstractPluginPAction<T extends IDisplayPlugin> extends AbstractPAction {
	private final PluginName pluginName;
	private final Class<T> pluginClass;

	@Override
	public String getGroupName() {
		return pluginName.name();
	}
	
	@Override
	public PluginName[] getScopes() {
		return new PluginName[] {pluginName};
	}
	
	@Override
	public String getToolTipText() {
		return getCaption();
	}
	
	protected AbstractPluginPAction(PluginName pluginName, Class<T> pluginClass) {
		this.pluginName = pluginName;
		this.pluginClass = pluginClass;
	}

	protected T getCurrentPlugin() {
		final VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
		if (display != null && display.hasData()) {
			final IDisplayPlugin plugin = display.getData().getDisplayPlugin();
			if (pluginClass.isInstance(plugin)) {
				return pluginClass.cast(plugin);
			}
		}
		return null;
	}
}
