package com.renvorio.pacs.base.script;

/**
 * Interface for an action element (button) from which scripts are triggered
 */
public interface IScriptButton {

	/**
	 * Set button text
	 */
	public abstract void setText(String text);

	/**
	 * Set selection of button if supported
	 */
	public abstract void setSelected(boolean selected);

	/**
	 * Returns the state whether this button is currently selected or not
	 */
	public abstract boolean isSelected();
}
