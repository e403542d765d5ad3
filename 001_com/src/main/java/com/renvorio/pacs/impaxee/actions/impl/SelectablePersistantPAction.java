/*
 * Toggle action whose state is kept in configuration under a fixed prefix plus the given key. At
 * construction the stored value becomes the state, or the default when no entry exists. The hook
 * runs only if the stored value differs from the default. perform flips and stores the state
 * itself, while changes made elsewhere arrive through configurationChanged; both paths run the
 * hook and notify listeners.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.awt.Component;

/**
 * Base for selectable toggle actions which have a persistant state
 *
 */
public abstract class SelectablePersistantPAction extends AbstractPAction implements IConfigurationChangeListener {
	
	private static final String CONFIG_PATH = "impaxee.jvision.TOPTOOLBAR.persistance.";
	
	private String configKey;
	private boolean selected;
	
	
	public SelectablePersistantPAction(String key, String iconName) {
		super(iconName);
		
		this.configKey = key;
		// Calls the abstract getDefaultValue and selectionChangedImpl during construction, before
		// subclass fields are initialised.
		initConfiguration();
	}
	
	
	private void initConfiguration() {
		String key = CONFIG_PATH + configKey;
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		
		if(config.exists(key)) {
			selected = config.getBoolean(key);
			
			// With default false and stored true, the hook runs once with true; a stored value
			// equal to the default runs nothing.
			if(selected != getDefaultValue()) {
				selectionChangedImpl(selected);
			}
		} else {
			selected = getDefaultValue();
		}
		
		config.registerConfigurationChangeListener(key, this);
	}

	
	/**
	 * Specify the default value of the action.
	 * 
	 * @return the default selection state
	 */
	protected abstract boolean getDefaultValue();


	public boolean isSelectable() {
		return true;
	}
	

	public boolean isSelected() {
		return selected;
	}


	public void configurationChanged(String path) {
		boolean configValue = ConfigurationProviderFactory.getConfig().getBoolean(CONFIG_PATH + configKey);
		
		// If this callback follows perform's own write, the values already match and the hook is
		// not run a second time.
		if(configValue != selected) {
			selected = configValue;
			selectionChangedImpl(selected);
			fireSelectionChanged();
		}
	}
	

	/**
	 * Implement the behavior when the selection has changed.
	 * 
	 * @param selected
	 */
	protected abstract void selectionChangedImpl(boolean selected);


	@Override
	public final boolean perform(Component uiComponent) {
		notifyActionPerformed();
		
		// selected is updated before setBoolean, so any change callback raised by the write finds
		// a matching value.
		selected = !selected;
		ConfigurationProviderFactory.getConfig().setBoolean(CONFIG_PATH + configKey, selected);
		selectionChangedImpl(selected);
		fireSelectionChanged();
		return true;
	}
}
