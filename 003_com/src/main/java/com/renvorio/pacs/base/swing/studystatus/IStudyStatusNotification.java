package com.renvorio.pacs.base.swing.studystatus;

/**
 * 
 * Listener for changes on Study Status Actions
 *
 */
public interface IStudyStatusNotification {
	
	/**
	 * Listener receives this event when the current study should be closed
	 */
	void closeStudy();
	
	/**
	 * Listener receives this event when the view should be refreshed
	 */
	void updateView();
}
