package com.renvorio.hap.pacs.impaxee.reports;

import com.renvorio.pacs.listtext.lta.reports.ReportType;

import java.util.Date;

/**
 * The basic description of a report: its type, title, creation date and time, and validity.
 */
public interface IBasicReportMetaData {

	public ReportType getType();

	public String getTitle();

	public Date getCreationDate();

	/**
	 * Only the time of day is meaningful here. Use getCreationDateTime for a combined value.
	 */
	public Date getCreationTime();

	/**
	 * @return the creation date with the creation time of day, or null if not known
	 */
	public Date getCreationDateTime();

	public boolean isInvalid();
}
