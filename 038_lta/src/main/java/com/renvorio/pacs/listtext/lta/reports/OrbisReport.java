package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Implementation of {@link IReport} for Orbis reports.
 */
public class OrbisReport extends StructuredReport {

	/**
	 * Constructs an Orbis report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public OrbisReport(IObjectInfo reportInfo, Attributes reportObject) {
		super(reportInfo, reportObject);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getType()
	 */
	@Override
	public ReportType getType() {
		return ReportType.OrbisReport;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.AbstractReport#getHtmlDigest()
	 */
	@Override
	public String getHtmlDigest() {
		// The HTML form wraps the same text in html tags and strikes through invalid titles,
		// instead of using the base body wrapper.
		return toString(true);
	}

	/**
	 * Returns the formular ID of the report.
	 *
	 * @return the formular ID, or <b>null</b> if not available.
	 */
	public Integer getFormularID() {
		return getFormularIDInt(reportInfo);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.StructuredReport#toString()
	 */
	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * Returns the formular ID, stored in the series number of the specified {@link IObjectInfo}.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @return the formular ID, or <b>null</b> if not available.
	 */
	protected Integer getFormularIDInt(IObjectInfo reportInfo) {
		// Reads from the object info, not the report object, so no load is triggered. The value
		// check comes first, so an absent series number gives null rather than the default 0.
		if (reportInfo != null && reportInfo.getAttributes().containsValue(Tag.SeriesNumber)) {
			return reportInfo.getAttributes().getInt(Tag.SeriesNumber, 0);
		}
		return null;
	}

	/**
	 * Returns the title and creation date/time of the report.
	 *
	 * @param sepForCreation
	 *            whether to wrap the text in html tags.
	 * @return the text describing the report.
	 */
	protected String toString(boolean sepForCreation) {
		final String title = getTitle();
		final Date creationDate = getCreationDate();
		final Date creationTime = getCreationTime();

		String creationDateString = null;

		// Date and time are merged only when both exist. A time without a date is not shown.
		if (creationDate != null && creationTime != null) {
			Date date = DateUtilities.createDateTime(creationDate, creationTime);
			creationDateString = DateTimeUtils.dateTime2String(date);
		}
		else if (creationDate != null) {
			creationDateString = DateTimeUtils.date2String(creationDate);
		}

		final StringBuilder builder = new StringBuilder();

		if (sepForCreation) {
			builder.append("<html>"); //$NON-NLS-1$
		}

		if (title != null) {
			// The strike-through tags are added even when sepForCreation is false.
			if (isInvalid()) {
				builder.append("<s>"); //$NON-NLS-1$
				builder.append(title);
				builder.append("</s>"); //$NON-NLS-1$
			}
			else {
				builder.append(title);
			}
		}

		if (creationDateString != null) {
			builder.append(" ("); //$NON-NLS-1$
			builder.append(creationDateString);
			builder.append(")"); //$NON-NLS-1$
		}

		if (sepForCreation) {
			builder.append("</html>"); //$NON-NLS-1$
		}

		return builder.toString();
	}

	@Override
	public boolean isInvalid() {
		String title = getTitle();
		if (title != null) {
			// Case-insensitive prefix test. A null title counts as valid.
			return title.toUpperCase().startsWith("STORN"); //$NON-NLS-1$
		}
		return false;
	}

}
