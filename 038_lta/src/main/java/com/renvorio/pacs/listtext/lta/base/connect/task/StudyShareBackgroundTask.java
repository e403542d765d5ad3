/*
 * Adapts a study share task to the background task interface: execution is forwarded to the task,
 * and its progress callbacks are translated for a background progress listener.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.hap.pacs.impaxee.studyshare.IStudyShareTask;
import com.renvorio.hap.pacs.impaxee.studyshare.StudyShareFailureType;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareMessages;

import org.dcm4che3.util.UIDUtils;

/**
 * Encapsulate a {@link IStudyShareTask PermissionTask} to hand it to a background thread
 * 
 */
public class StudyShareBackgroundTask implements IBackgroundTask {

	private final IStudyShareTask<?> delegate;
	private final String description;
	/**
	 * A random DICOM UID created per instance.
	 */
	private final String uid = UIDUtils.createUID();
	
	public StudyShareBackgroundTask(IStudyShareTask<?> delegate, String description) {
		this.delegate = delegate;
		this.description = description;
	}
	
	@Override
	public String getInfo() {
		return description;
	}

	@Override
	public void terminate() {
		// Termination is not supported
	}

	public void take(final IBackgroundProgress listener) {
		// Installs an adapter as the delegate's listener, so take must be called before execute
		// for progress to be forwarded.
		delegate.setListener(new IStudyShareTask.IStudyShareProgressListener() {
			
			public void setProgress(double progressFraction) {
				listener.progress(progressFraction);
			}
			
			public void notifyFailure(StudyShareFailureType type) {
				// A failure is reported as completed progress (1.0) together with the localized
				// failure message.
				listener.progress(1d, StudyShareMessages.getString(type));
			}
		});
	}

	@Override
	public boolean execute() {
		return delegate.execute();
	}

	public String getUID() {
		return uid;
	}
}
