package com.renvorio.pacs.base;

import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.dcm4che3.audit.AuditMessage;

/**
 * Sink for a job's title, progress, messages, state and cancellation. Implementations may ignore
 * any setter; ProgressState2Task ignores most of them.
 */
public interface ProgressState {

	/**
	 * @return the ProgressState
	 */
	public abstract JobState getProgressState();

	public abstract void setProgressTitle(String title);

	public abstract void setProgress(float progress);

	public abstract void setStateMessage(String message);

	public abstract void setDetailedMessage(String detailMessage);

	public abstract void setState(JobState state);

	/**
	 * makes the jobitem cancelable by the user/mouse
	 */
	public abstract void setCancelable(boolean cancel);

	/**
	 * @return true if this job should be canceled, set from outside, reused from cancelable
	 */
	public abstract boolean isCanceled();

	/**
	 * returns a Flag wheter this jobitem is currently removed from JobInfoPanel
	 */
	public abstract boolean isRetired();

	public abstract void everythingDone(boolean remove);

	/**
	 * Adds a Cancelable beside the job's own cancel flag, which isCanceled reports.
	 */
	public abstract void addCancelable(Cancelable cancelable);

	public abstract void addAuditMessage(AuditMessage auditMessage);

	/**
	 * For cancel operations ( removal from stores )
	 * 
	 * @param studyKeys
	 */
	public abstract void storeStudyUsageRegistration(
			Map<String, WeakReference<IDisposable>> studyKeys);
}
