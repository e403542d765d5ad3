/*
 * Sends a modify request that applies a new expiration date and permission code to studies a query
 * task found shared, addressed by the internal IDs in the query's result. It reuses the query's
 * session cookie and studies. It wraps the request in a security-alert audit message whose outcome
 * is set to success or serious failure after the run.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.IPermissionTask;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePermissionOptions;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareParameter;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;

/**
 * Changes the permissions of already shared studies.
 */
class PermissionChangeTask extends AbstractPermissionTask {
	
	private static final String NAME = Messages.getString("StudyShare.PermissionChangeTask.Name");
	private static final String ACTION_NAME = "eaModify";
	
	/**
	 * Must have run successfully before this task executes; its result supplies the IDs.
	 */
	private final IPermissionTask query;

	PermissionChangeTask(IPermissionTask query, IStudySharePermissionOptions options) {
		// The cookie is read now, so the query must already have run for login to be skipped.
		// False makes insufficient permission an error.
		super(options, false, query.getSessionCookie());
		this.query = query;
	}

	@Override
	public String getInfo() {
		return NAME;
	}
	
	@SuppressWarnings("unchecked")
	public List<? extends IStudyInfo> getStudies() {
		return (List<? extends IStudyInfo>)query.getStudies();
	}

	@Override
	public boolean execute() {
		// Without a query result, nothing is sent and no audit entry is written.
		if (query.getResult() == null) {
			return false;
		}

		// Create audit message:
		final AuditMessage auditMessage = new AuditMessage();
		auditMessage.setEventIdentification(AuditMessages.createEventIdentification(
				AuditMessages.EventID.SecurityAlert,
				AuditMessages.EventActionCode.Execute,
				null,
				AuditMessages.EventOutcomeIndicator.Success,
				null,
				AuditMessages.EventTypeCode.SecurityConfiguration));
		// The referenced studies are added before the request, so the audit entry names them
		// whatever the outcome.
		Audit.getInstance().prepareReferencedData(DataInfoUtilities.forAuditing(getStudies())).addToMessage(auditMessage);

		// Run the Internet study change permissions task:
		final boolean isSuccessful = super.execute();

		// Finish and write audit message:
		Audit.getInstance().logAuditMessage(auditMessage, isSuccessful
				? AuditMessages.EventOutcomeIndicator.Success
				: AuditMessages.EventOutcomeIndicator.SeriousFailure);

		return isSuccessful;
	}
	
	@Override
	Map<StudyShareParameter, String> getRequestParameters() {
		Map<StudyShareParameter, String> request = new EnumMap<StudyShareParameter, String>(StudyShareParameter.class);
		request.put(StudyShareParameter.EXPIRATION_DATE, Long.toString(getRoundedUpExpirationDate()));
		request.put(StudyShareParameter.ACTION, ACTION_NAME);
		request.put(StudyShareParameter.PERMISSION, Integer.toString(options.getPermission().getCode()));
		request.put(StudyShareParameter.IDS, query.getResult().getInternalIDs());
		return request;
	}
	
	@Override
	RetrySettings getRetrySettings() {
		return RetrySettings.DEFAULT;
	}
	
}
