package com.renvorio.pacs.impaxee.actions;

/**
 * Told when an action's enabled, selection or content state changes.
 */
public interface PActionListener {
	
	public void enabledStateChanged(boolean enabled);

	public void selectionStateChanged(boolean selected);

	// fired when the content of the action has changed
	public void contentChanged(String name, String tooltip, boolean parentSelection);

}
