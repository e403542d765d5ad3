package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.gui.util.TIcon;

/**
 * A component that can be plugged in, identified by its name and shown with an icon.
 */
public interface PluggableComponent {

	/**
	 * Returns a unique id of the component.
	 * 
	 * This ID must be unique. It is advised to use a IDGeneration
	 */
	public String getComponentName();

	/**
	 * Returns an icon for this component. It is shown focused and not focused
	 */
	public TIcon getIcon();

	/**
	 * Returns a unique instance of the plugin component
	 */
	public PluggableComponent getInstance();
}
