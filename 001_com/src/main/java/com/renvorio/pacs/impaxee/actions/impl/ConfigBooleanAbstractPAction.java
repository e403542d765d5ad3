/*
 * Toggle action whose selection mirrors a boolean configuration entry. The constructor reads the
 * value once and subscribes to changes. configurationChanged refreshes the cached copy and
 * notifies selection listeners. perform flips the stored entry, and the new state reaches
 * isSelected only through that change callback.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.awt.Component;

public abstract class ConfigBooleanAbstractPAction extends SelectablePAction implements IConfigurationChangeListener {
	
	private static final IConfigurationProvider configuration = ConfigurationProviderFactory.getConfig();
	
	private String configKey;
	private boolean cachedValue;
	
	
	public ConfigBooleanAbstractPAction(String configKey) {
		this(configKey, null);
	}


	public ConfigBooleanAbstractPAction(String configKey, String iconName) {
		super(iconName);
		this.configKey = configKey;
		this.cachedValue = configuration.getBoolean(configKey);
		
		configuration.registerConfigurationChangeListener(configKey, this);
	}
	

	public void configurationChanged(String path) {
		cachedValue = configuration.getBoolean(configKey);
		fireSelectionChanged();
	}


	@Override
	public boolean isSelected() {
		return cachedValue;
	}


	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		// Inverts the live stored value rather than cachedValue, so the toggle is right even if
		// the cache has not caught up yet.
		configuration.setBoolean(configKey, !configuration.getBoolean(configKey));
		return true;
	}
}
