/*
 * Defines what a study status handler offers a viewer: performing interpretation, locking, the
 * status transitions available as Swing actions, the current statuses, notification listeners,
 * teardown and next/previous patient support.
 */
package com.renvorio.pacs.base.swing.studystatus;

import java.util.List;

import javax.swing.Action;

public interface IStudyStatusHandler {
	
	public enum StudyStatus {
		Seen,
		Dictated,
		Approved,
	}
	
	void performInterpretation();
	
	void lockObject();

	List<Action> getAvailableTransitions();
	
	String getActualStatusLocalized();
	
	List<StudyStatus> getCurrentStatus();

	void destroy(IStudyStatusNotification notification);
	
	void addNotificationListener(IStudyStatusNotification listener);
	
	void handleStudyRemoval();
	
	/**
	 * @return true if next/previous patient is supported.
	 */
	boolean supportsNextPreviousPatient();
}
