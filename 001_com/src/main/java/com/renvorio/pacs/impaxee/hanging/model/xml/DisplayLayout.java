/*
 * A layout definition that adds a plugin name and a DisplayState to the grid string inherited from
 * AbstractLayoutable. The copy constructor and clone both go through initFrom, which builds a new
 * DisplayState from the source's state. setDisplayState stores the reference it is given.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;

public class DisplayLayout extends AbstractLayoutable implements IDisplayLayoutDefinition {

	private String pluginName;
	private DisplayState displayState = new DisplayState();

	public DisplayLayout() {
		super();
	}

	public DisplayLayout(final String horizontalXVertical) {
		super();
		setHorizontalXVertical(horizontalXVertical);
	}

	public DisplayLayout(final IDisplayLayoutDefinition displayLayout) {
		super();
		initFrom(displayLayout);
	}

	private void initFrom(final IDisplayLayoutDefinition displayLayout) {
		this.pluginName = displayLayout.getPluginName();
		this.displayState = new DisplayState(displayLayout.getDisplayState());
		// The grid string is copied too, replacing the inherited default.
		setHorizontalXVertical(displayLayout.getHorizontalXVertical());
	}

	@Override
	public String getPluginName() {
		return pluginName;
	}

	@Override
	public void setPluginName(final String pluginName) {
		this.pluginName = pluginName;
	}

	@Override
	public void setDisplayState(final DisplayState displayState) {
		// Stores the reference itself, so later changes by the caller affect this layout.
		this.displayState = displayState;
	}

	@Override
	public DisplayState getDisplayState() {
		return displayState;
	}

	@Override
	public DisplayLayout clone() {
		DisplayLayout clone = new DisplayLayout();
		clone.initFrom(this);
		return clone;
	}

}
