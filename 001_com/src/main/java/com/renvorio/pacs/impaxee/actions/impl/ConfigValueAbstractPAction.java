/*
 * Radio-style action that is selected while a string configuration entry equals the value it was
 * built with. Selection is cached at construction and recomputed on each change callback. perform
 * writes the value, and the refreshed state arrives through that callback.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.awt.Component;

public abstract class ConfigValueAbstractPAction extends SelectablePAction implements IConfigurationChangeListener {
	
	private static final IConfigurationProvider configuration = ConfigurationProviderFactory.getConfig();
	
	private String configKey;
	private String selectedValue;
	private boolean cachedValue;
	

	public ConfigValueAbstractPAction(String configKey, String value) {
		this(configKey, value, null);
	}


	public ConfigValueAbstractPAction(String configKey, String value, String iconName) {
		super(iconName);
		this.configKey = configKey;
		this.selectedValue = value;
		// equals is called on the stored string, so the key must yield a non-null string here and
		// in configurationChanged.
		this.cachedValue = configuration.getString(configKey).equals(selectedValue);
		
		configuration.registerConfigurationChangeListener(configKey, this);
	}
	

	public void configurationChanged(String path) {
		cachedValue = configuration.getString(configKey).equals(selectedValue);
		fireSelectionChanged();
	}


	@Override
	public boolean isSelected() {
		return cachedValue;
	}


	@Override
	public boolean perform(Component uiComponent) {
		// An already selected value is not written again; forcedSelectionChanged is signalled
		// instead and false is returned, without counting the action as performed.
		if(isSelected()) {
			forcedSelectionChanged();
			return false;
		}
		
		notifyActionPerformed();
		configuration.setString(configKey, selectedValue);
		return true;
	}
}
