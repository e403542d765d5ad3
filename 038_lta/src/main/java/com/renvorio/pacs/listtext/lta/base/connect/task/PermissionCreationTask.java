/*
 * Asks the server to create external access for the given studies with the chosen permission and
 * an expiration at the end of its day. The request also carries the patient birth date, the user
 * ID and the comma-joined study UIDs.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePermissionOptions;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareConfig;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareParameter;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Creates permissions for a study share.
 */
class PermissionCreationTask extends AbstractStudyPermissionTask {
	
	private static final String NAME = Messages.getString("StudyShare.PermissionCreationTask.Name");
	private static final String ACTION_NAME = "eaCreate";
	
	PermissionCreationTask(List<IStudyInfo> studies, IStudySharePermissionOptions options) {
		// False: insufficient permission is retried instead of being read as an empty result.
		super(studies, options, false);
	}
	
	@Override
	public String getInfo() {
		return NAME;
	}

	@Override
	Map<StudyShareParameter, String> getRequestParameters() {
		Map<StudyShareParameter, String> request = new EnumMap<StudyShareParameter, String>(StudyShareParameter.class);
		request.put(StudyShareParameter.EXPIRATION_DATE, Long.toString(getRoundedUpExpirationDate()));
		request.put(StudyShareParameter.PATIENT_BIRTHDATE, getPatientBirthDate());
		request.put(StudyShareParameter.USER_ID, StudyShareConfig.getUserId());
		request.put(StudyShareParameter.ACTION, ACTION_NAME);
		request.put(StudyShareParameter.PERMISSION, Integer.toString(options.getPermission().getCode()));
		request.put(StudyShareParameter.STUDY_UIDS, getStudyUIDs());
		return request;
	}
	
	@Override
	RetrySettings getRetrySettings() {
		// Up to ten tries, 15 s apart, so permissions still being set get about 135 s of waiting
		// before the task gives up.
		return new RetrySettings(9, 15000, true);
	}
	
}
