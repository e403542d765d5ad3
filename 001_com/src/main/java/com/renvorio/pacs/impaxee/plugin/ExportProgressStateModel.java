/*
 * Adapts the ProgressState callbacks of an export job to a View. Progress values are forwarded to
 * the view together with the current title. When everything is done, a WaitForImagesView is set to
 * full progress and then told to start the external application. Audit, cancel, state and detail
 * callbacks are ignored, and the model never reports itself as canceled or retired.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.tools.IDisposable;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WaitForImagesView;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.dcm4che3.audit.AuditMessage;

public class ExportProgressStateModel implements ProgressState {

	View view = null;
	private double progressValue = 0.0;
	protected String progressTitle = "";//$NON-NLS-1$
	protected String progressMsg = "";//$NON-NLS-1$

	public ExportProgressStateModel(View view) {
		this.view = view;
	}

	@Override
	public void addAuditMessage(AuditMessage message) {
	}

	@Override
	public void addCancelable(Cancelable cancelable) {
	}

	@Override
	public void everythingDone(boolean remove) {
		if (view != null) {
			if (view instanceof WaitForImagesView) {
				// Progress is shown as complete before the external application is started; the
				// remove flag plays no part.
				view.progressNotification(this.progressTitle, 1.0);
				((WaitForImagesView) view).startExternalApplication();
			}
		}
	}

	@Override
	public JobState getProgressState() {
		return null;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public boolean isRetired() {
		return false;
	}

	@Override
	public void setCancelable(boolean cancel) {
	}

	@Override
	public void setDetailedMessage(String detailMessage) {
	}

	@Override
	public void setProgress(float progress) {
		// Out-of-range values, and NaN, are not stored, but the last valid value is still sent
		// again. Example: after 0.4, setProgress(1.5) notifies 0.4.
		if (0f <= progress && progress <= 1.0) {
			progressValue = progress;
		}
		if (view != null) {
			view.progressNotification(this.progressTitle, progressValue);
		}
	}

	@Override
	public void setProgressTitle(String title) {
		this.progressTitle = title;
	}

	@Override
	public void setState(JobState state) {
	}

	@Override
	public void setStateMessage(String message) {
		this.progressMsg = message;
	}

	@Override
	public void storeStudyUsageRegistration(Map<String, WeakReference<IDisposable>> studyKeys) {
	}
}
