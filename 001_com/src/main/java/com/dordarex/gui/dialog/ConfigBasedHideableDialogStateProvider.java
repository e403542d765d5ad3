/*
 * Keeps a dialog's "show again" flag as a boolean under one key in a configuration provider, so
 * the choice lasts as long as that provider keeps it.
 */
package com.dordarex.gui.dialog;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;

public class ConfigBasedHideableDialogStateProvider implements IHideableDialogStateProvider {
	
	private String configKey;
	private IConfigurationProvider cp;

	public ConfigBasedHideableDialogStateProvider(String configKey) {
		this(ConfigurationProviderFactory.getConfig(), configKey);
	}


	public ConfigBasedHideableDialogStateProvider(IConfigurationProvider cp, String configKey) {
		this.cp = cp;
		this.configKey = configKey;
	}

	@Override
	public boolean isVisible() {
		return cp.getBoolean(this.configKey);
	}

	@Override
	public void setVisible(boolean isHidden) {
		// The boolean written here is exactly what isVisible reads back for the same key.
		cp.setBoolean(this.configKey, isHidden);
	}
}
