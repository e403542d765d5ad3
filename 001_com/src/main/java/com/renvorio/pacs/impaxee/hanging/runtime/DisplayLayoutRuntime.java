/*
 * Mutable runtime state for one display cell: its layout grid, plugin name, display state, shown
 * display set, live data and hosting screen layout. It starts either from an XML DisplayLayout or
 * from another runtime. In both cases it stores the result of clone() on the source's display
 * state rather than the source's field.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplayLayout;
import com.renvorio.pacs.impaxee.setlive.ISetLiveData;

public class DisplayLayoutRuntime extends AbstractLayoutRuntime<DisplayLayout> implements IDisplayLayoutDefinition
{
	private IDisplaySet displaySet;

	private DisplayState displayState = new DisplayState();

	private String pluginName;

	private ISetLiveData setLiveData;
	
	private ScreenLayoutRuntime screenLayoutRuntime;

	public DisplayLayoutRuntime() {
		// Passes a fresh DisplayLayout, so this path also takes the grid, plugin name and display
		// state from an XML object.
		this(new DisplayLayout());
	}

	public DisplayLayoutRuntime(DisplayLayout displayLayout) {
		super(displayLayout);

		// A null layout keeps the "2x2" grid and the field-initialized DisplayState.
		if (displayLayout != null) {
			this.pluginName = displayLayout.getPluginName();
			this.displayState = displayLayout.getDisplayState().clone();
		}
	}


	/**
	 * The display set is shared with the source by reference, while live data and the screen
	 * layout host start out null.
	 */
	public DisplayLayoutRuntime(DisplayLayoutRuntime displayLayoutRuntime) {
		super(displayLayoutRuntime.getHorizontalXVertical());
		this.pluginName = displayLayoutRuntime.getPluginName();
		this.displayState = displayLayoutRuntime.getDisplayState().clone();
		this.displaySet = displayLayoutRuntime.getDisplaySet();
	}

	public IDisplaySet getDisplaySet() {
		return this.displaySet;
	}
	
	@Override
	public DisplayState getDisplayState() {
		return this.displayState;
	}

	@Override
	public String getPluginName() {
		return this.pluginName;
	}

	public ISetLiveData getSetLiveData() {
		return this.setLiveData;
	}

	public ScreenLayoutRuntime getScreenLayoutRuntime() {
		return screenLayoutRuntime;
	}

	public void setDisplaySet(IDisplaySet displaySet) {
		this.displaySet = displaySet;
	}

	@Override
	public void setDisplayState(DisplayState displayState) {
		// Stores the given object as is, without calling clone.
		this.displayState = displayState;
	}

	@Override
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setSetLiveData(ISetLiveData setLiveData) {

		this.setLiveData = setLiveData;
	}

	/**
	 * The visible or invisible host of this display layout 
	 * @param screenLayoutRuntime
	 */
	public void setScreenLayoutRuntime(ScreenLayoutRuntime screenLayoutRuntime) {
		this.screenLayoutRuntime = screenLayoutRuntime;
	}
	
}
