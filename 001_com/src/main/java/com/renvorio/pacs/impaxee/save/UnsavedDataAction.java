package com.renvorio.pacs.impaxee.save;

/**
 * Possible actions to the saving of unsaved data.
 *
 */
public enum UnsavedDataAction {

	/**
	 * Automatically save the unsaved data at the PACS.
	 */
	AUTO_SAVE,
	
	/**
	 * Ask the user whether to save the unsaved data at the PACS.
	 */
	ASK_USER,

	/**
	 * Completely and silently discards the unsaved data.
	 */
	DISCARD
}
