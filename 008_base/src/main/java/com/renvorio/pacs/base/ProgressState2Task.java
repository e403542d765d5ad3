/*
 * Adapts the ProgressState contract onto an IBackgroundProgress. Only the progress value and the
 * state message are forwarded, and each change pushes the current pair to the wrapped task
 * progress. The job state is kept locally so that cancellation can be read back. Title, detail,
 * cancelable, audit and study-registration calls are accepted but ignored.
 */
package com.renvorio.pacs.base;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.dcm4che3.audit.AuditMessage;

public class ProgressState2Task implements ProgressState {

	private IBackgroundProgress taskProgress;
	private String message;
	/**
	 * Last value given to setProgress; setStateMessage reuses it, so it reports 0 until
	 * setProgress has been called once.
	 */
	private float progress;
	
	private JobState state=JobState.CREATED;
	
	public ProgressState2Task( IBackgroundProgress progress, String message) {
		super();
		this.taskProgress = progress;
		this.message = message;
	}
	
	@Override
	public JobState getProgressState() {
		return this.state;
	}

	@Override
	public void setProgressTitle(String title) {
	}

	@Override
	public void setProgress(float progress) {
		// Reports the new value together with the message stored last, which is the constructor's
		// message at first.
		taskProgress.progress(progress, this.message);
		this.progress=progress;
	}

	@Override
	public void setStateMessage(String message) {
		// A message change alone re-sends the stored progress, e.g. after setProgress(0.4f) this
		// reports 0.4 with the new text.
		taskProgress.progress(progress, message);
		this.message=message;
	}

	@Override
	public void setDetailedMessage(String detailMessage) {
	}

	@Override
	public void setState(JobState state) {
		this.state=state;
	}

	@Override
	public void setCancelable(boolean cancel) {
	}

	@Override
	public boolean isCanceled() {
		// Cancellation is seen only through setState(JobState.CANCELLED), because setCancelable
		// and addCancelable keep nothing.
		return state==JobState.CANCELLED;
	}

	@Override
	public boolean isRetired() {
		return false;
	}

	@Override
	public void everythingDone(boolean remove) {
		
	}

	@Override
	public void addCancelable(Cancelable cancelable) {
	}

	@Override
	public void addAuditMessage(AuditMessage auditMessage) {
	}

	@Override
	public void storeStudyUsageRegistration(	Map<String, WeakReference<IDisposable>> studyKeys) {
	}
}
