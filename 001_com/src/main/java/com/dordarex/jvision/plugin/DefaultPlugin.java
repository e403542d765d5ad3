/*
 * Describes the no-plugin choice: it is identified as PluginName.DEFAULT, tied to the plugin-off
 * action and icon, accepts any display set, needs no licensing ID and hands each display a new
 * DefaultDisplayPlugin. Gaining or losing context needs no work.
 */
package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.AbstractPlugin;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.VisDisplayData;

public class DefaultPlugin extends AbstractPlugin {

	/**
	 * Resolves to the DEFAULT entry's internal name, "Default", when the class loads.
	 */
	public static final String defaultPluginName = PluginName.DEFAULT.getPluginName();

	@Override
	public PluginName getPluginName()
	{
		return PluginName.DEFAULT;
	}

	@Override
	public String getActionID() {
		return PluginActions.PLUGIN_OFF;
	}

	@Override
	public boolean showToolboxAtStart() {
		return false;
	}

	@Override
	public IconDefinition getIconDefinition() {
		return new IconDefinition("plugin_off.svg", null);
	}

	@Override
	public boolean isSelectionMaster() {
		return true;
	}

	@Override
	public IDisplayPlugin createDisplayPlugin(VisDisplayData vdd) {
		// Each call builds a separate display plugin linked to the given display data and back to
		// this plugin.
		return new DefaultDisplayPlugin(vdd, this);
	}

	@Override
	public void contextGained() {
	}

	@Override
	public void contextLost(IDisplayPlugin displayPlugin) {
	}

	@Override
	public String getLicensingPluginID() {
		return null;
	}

	@Override
	public boolean isForDiagnosticWorkstation() {
		return false;
	}

	@Override
	public boolean areDataSuitable(IDisplaySet ds) {
		return true;
	}

}
