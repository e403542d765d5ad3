package com.renvorio.pacs.impaxee.actions;

/**
 * Listener interface which is notified when an asynchronous action has been finished or failed.
 *
 */
@FunctionalInterface
public
interface PAsynchronousActionListener {
	
	void notifyActionFinished() ;
	
	/**
	 * Notify the listener that the asynchronous task failed. The default implementation will
	 * call notifyActionFinished.
	 */
	default void notifyActionFailed() {
		notifyActionFinished() ;
	}

}
