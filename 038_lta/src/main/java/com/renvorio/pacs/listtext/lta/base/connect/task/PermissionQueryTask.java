/*
 * Checks which external accesses the configured user has for the given studies, sending only the
 * user ID, the action and the study UIDs.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareConfig;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareParameter;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Queries existing permissions.
 */
class PermissionQueryTask extends AbstractStudyPermissionTask {
	
	private static final String NAME = Messages.getString("StudyShare.PermissionQueryTask.Name");
	private static final String ACTION_NAME = "eaCheck";
	
	PermissionQueryTask(List<IStudyInfo> studies) {
		// No options are passed, which works because this request never reads them. True turns a
		// noResult reply or insufficient permission into an empty result.
		super(studies, null, true);
	}
	
	@Override
	public String getInfo() {
		return NAME;
	}
	
	@Override
	Map<StudyShareParameter, String> getRequestParameters() {
		Map<StudyShareParameter, String> request = new EnumMap<StudyShareParameter, String>(StudyShareParameter.class);
		request.put(StudyShareParameter.USER_ID, StudyShareConfig.getUserId());
		request.put(StudyShareParameter.ACTION, ACTION_NAME);
		request.put(StudyShareParameter.STUDY_UIDS, getStudyUIDs());
		return request;
	}
	
	@Override
	RetrySettings getRetrySettings() {
		return RetrySettings.DEFAULT;
	}

}
