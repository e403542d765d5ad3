package com.renvorio.pacs.base.swing.studystatus;

import com.renvorio.pacs.base.swing.studystatus.impl.StatusProviderFactory;
import com.renvorio.pacs.security.permission.Permissions;

public class StudyStatusUtilties {

	private static final String STUDY_CHANGE_PERMISSION = "ChangeStudyStatus";

	/**
	 * Creates the StudyStatusHandler for the given Study or Task. The StatusHandler
	 * will be informed about changes through calls to the given notification.<br>
	 * The handler is only requested as active if the user is allowed to change the study status.
	 */
	public static IStudyStatusHandler getStudyStatusHandler(Object studyORTask, IStudyStatusNotification notification, boolean active) {
		// A handler is still requested without the permission, only with active set to false.
		// Active is true only when the caller asks for it and the permission is granted.
		return StatusProviderFactory.getInstance().getHandlerForObject(studyORTask, notification, active && Permissions.getInstance().isAllowed(STUDY_CHANGE_PERMISSION));
	}

	/**
	 * Initializes the {@link StatusProviderFactory}.
	 */
	public static void initialize() {
		StatusProviderFactory.getInstance().init();
	}

}
