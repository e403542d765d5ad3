/*
 * Base for view context-menu entries: it keeps the name, icon and tooltip given at construction
 * and acts as its own component instance.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.gui.util.TIcon;

/**
 * Pluggable component providing entries for the context menu of a view.
 * 
 */
public abstract class ViewPopupExtension implements PluggableComponent {
	private String name;
	private String ttip;
	private TIcon icon;
	
	/**
	 * Read from configuration once, when the class initializes; later changes to the setting are
	 * not seen.
	 */
	public static final boolean useDifferentColorsForPriors = Config.impaxee.jvision.MAPPING.UseDifferentColoredPriors.get();

	public ViewPopupExtension(String name, TIcon icon, String toolTip) {
	    this.name = name;
	    this.icon = icon;
	    this.ttip = toolTip;
	}

	@Override
    public String getComponentName() {
		return name;
	}
	
	@Override
	public TIcon getIcon() {
		return icon;
	}

	
	@Override
    public PluggableComponent getInstance() {
		// Returns itself, so every request shares one instance.
		return this;
	}

	
    public String getToolTip() {
		return ttip;
	}

}
