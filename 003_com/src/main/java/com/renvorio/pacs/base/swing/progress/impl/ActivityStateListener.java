package com.renvorio.pacs.base.swing.progress.impl;

/**
 * Listener interface which notifies about <code>{@link ActivityState}</code> changes.
 */
interface ActivityStateListener {

	/**
	 * Called when the text and/or the state of an {@link ActivityState} changes.
	 * 
	 * @param state
	 * 		the changed <code>ActivityState</code>.
	 */
	void activityStateChanged(ActivityState state);
}
