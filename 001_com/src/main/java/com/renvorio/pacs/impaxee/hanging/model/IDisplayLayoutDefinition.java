/*
 * Extends the tiled layout definition with a plugin name and a display state, set as the concrete
 * DisplayState and read back as IDisplayState.
 */
package com.renvorio.pacs.impaxee.hanging.model;

public interface IDisplayLayoutDefinition extends ITiledLayoutDefinition {

	public abstract String getPluginName();

	public abstract void setPluginName(String pluginName);

	public abstract void setDisplayState(DisplayState displayState);

	public abstract IDisplayState getDisplayState();

}
