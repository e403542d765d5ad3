package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.data.SingleObjectDataListener;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dcm4che3.data.Attributes;

/**
 * Implements a base report.
 *
 */
public abstract class AbstractReport implements IReport {

	protected IObjectInfo reportInfo;

	/**
	 * Null until loaded. getReportObject fills it lazily from reportInfo.
	 */
	protected Attributes reportObject;

	/**
	 * Counts load tries, so an object that cannot be fetched is requested at most
	 * maxLoadingAttempts times instead of on every call.
	 */
	private int loadingAttempts = 0;

	private Map<ReportFlag, Boolean> flags;

	/**
	 * Maximum number of attempts to load the report object.
	 */
	private static int maxLoadingAttempts = 2;

	/**
	 * Kept free of null and duplicates by addReportListener, so each listener gets each event
	 * once.
	 */
	private List<IReportListener> listener;

	/**
	 * Constructs a report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public AbstractReport(IObjectInfo reportInfo, Attributes reportObject) {
		super();

		this.reportInfo = reportInfo;
		this.reportObject = reportObject;

		flags = new HashMap<ReportFlag, Boolean>(2);
		listener = new Vector<IReportListener>();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getReportFlag(com.renvorio.pacs.listtext.lta.reports.IReport.
	 * ReportFlag)
	 */
	@Override
	public Boolean getReportFlag(ReportFlag flag) {
		return flags.get(flag);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#setReportFlag(com.renvorio.pacs.listtext.lta.reports.IReport.
	 * ReportFlag, java.lang.Boolean)
	 */
	@Override
	public void setReportFlag(ReportFlag flag, Boolean value) {
		flags.put(flag, value);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getHtmlDigest()
	 */
	@Override
	public String getHtmlDigest() {
		final StringBuilder builder = new StringBuilder();

		builder.append("<html><body>"); //$NON-NLS-1$
		builder.append(toString());
		builder.append("</body></html>"); //$NON-NLS-1$

		return builder.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getReportInfo()
	 */
	@Override
	public IObjectInfo getReportInfo() {
		return reportInfo;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getReportObject()
	 */
	@Override
	public synchronized Attributes getReportObject() {
		// Loads only while no object is present and attempts remain. With maxLoadingAttempts at 2,
		// a load that keeps returning null is tried twice; after that, null is returned without a
		// new request. The method is synchronized, so concurrent callers wait for one load instead
		// of starting parallel requests.
		if (reportObject == null && loadingAttempts < maxLoadingAttempts) {

			// Notify listeners that loading the object started
			fireLoadingReportObjectStarted();

			// Counted before the load, so an exception from loadReportObject still uses up an
			// attempt.
			loadingAttempts++;
			reportObject = loadReportObject(reportInfo);

			// Notify listeners that loading the object finished
			fireLoadingReportObjectFinished();
		}

		return reportObject;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getCreationDateTime()
	 */
	@Override
	public Date getCreationDateTime() {
		return getCreationDateTimeInt();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.renvorio.pacs.listtext.lta.reports.IReport#addReportListener(com.renvorio.pacs.listtext.lta.reports.IReportListener)
	 */
	@Override
	public void addReportListener(IReportListener listener) {
		if (listener != null && !this.listener.contains(listener)) {
			this.listener.add(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#removeReportListener(com.renvorio.pacs.listtext.lta.reports.
	 * IReportListener)
	 */
	@Override
	public void removeReportListener(IReportListener listener) {
		if (listener != null && this.listener.contains(listener)) {
			this.listener.remove(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final String title = getTitle();
		final Date creationDate = getCreationDate();
		final CompletionState completionState = getCompletionState();
		final VerificationState verificationState = getVerificationState();

		final StringBuilder builder = new StringBuilder();

		if (title != null) {
			builder.append(title);
		}

		// The parenthesised part appears only if at least one of date, completion state and
		// verification state exists. Separators go only between present parts, e.g. "Title (date,
		// state)" with no trailing comma.
		if (creationDate != null || completionState != null || verificationState != null) {
			builder.append(" ("); //$NON-NLS-1$

			if (creationDate != null) {
				builder.append(DateTimeUtils.date2String(creationDate));

				if (completionState != null || verificationState != null) {
					builder.append(", "); //$NON-NLS-1$
				}
			}

			if (completionState != null) {
				builder.append(completionState);

				if (verificationState != null) {
					builder.append(", "); //$NON-NLS-1$
				}
			}

			if (verificationState != null) {
				builder.append(verificationState);
			}

			builder.append(')');
		}
		return builder.toString();
	}

	/**
	 * Notifies all listeners that loading of the object started.
	 */
	private void fireLoadingReportObjectStarted() {
		for (IReportListener listener : this.listener) {
			listener.loadingReportObjectStarted(this);
		}
	}

	/**
	 * Notifies all listeners that loading of the object finished.
	 */
	private void fireLoadingReportObjectFinished() {
		for (IReportListener listener : this.listener) {
			listener.loadingReportObjectFinished(this);
		}
	}

	/**
	 * Returns the creation date and time.
	 *
	 * @return the creation date and time.
	 */
	private Date getCreationDateTimeInt() {
		final Date creationDate = getCreationDate();
		final Date creationTime = getCreationTime();

		if (creationDate != null && creationTime != null) {
			// Overwrite time of date with time, because creationTime doesn't
			// contain correct year, month and day.
			return DateUtilities.createDateTime(creationDate, creationTime);
		}
		else if (creationTime == null) {
			return creationDate;
		}
		return creationDate;
	}

	/**
	 * Loads and returns the DICOM data object of the specified {@link IObjectInfo}.
	 *
	 * @param reportInfo
	 *            object information whose DICOM data object should be loaded.
	 *
	 * @return the loaded data object.
	 */
	protected Attributes loadReportObject(IObjectInfo reportInfo) {
		if (reportInfo != null) {
			// The listener collects the dataset for this SOP instance UID and is attached before
			// the request is queued.
			SingleObjectDataListener listener = new SingleObjectDataListener(reportInfo.getSOPInstanceUID());

			IDicomDataRequest request = DicomDataRequester.getInstance()
					.createDicomDataRequest(reportInfo, (byte) 0);
			request.setListener(listener);
			// Bypasses the cache, so the object is fetched anew.
			request.setFromCache(false);
			DicomDataRequester.getInstance().addRequest(request);
			// Blocks the calling thread until the request ends. Because getReportObject is
			// synchronized, other callers on this report wait too.
			request.waitUntilFinished();

			// May be null if nothing was received; getReportObject then retries while attempts
			// remain.
			return listener.getDataset();
		}
		// With no reportInfo nothing is requested, but the attempt still counts.
		return null;
	}
}
