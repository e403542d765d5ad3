package com.renvorio.pacs.impaxee.actions;

/**
 * Implemented by actions whose selection state can be set from outside.
 */
public interface PSelectableAction {
	
	/**
	 * Set the overall selection state.
	 * @param selected
	 * 		the new selection state
	 */
	void setSelected(boolean selected);

}
