package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;

import java.awt.Component;

/** Public interface of a reports view.
 * @see ReportsView
 */
public interface IReportsView {

	/**
	 * The component currently shown for the selected report.
	 */
	Component getVisibleComponent();
	
	/** Selects a report, so that the associated report view is displayed.
	 * @param report the report to select
	 */
	void selectReport( IReport report );

	/** Returns all reports currently supported by this report view.
	 * @return reports
	 * @see #selectReport(IReport)
	 */
	Iterable<IReport> getReports();
	
	/** 
	 * Returns the associated study of this reports view
	 * @return the study
	 */
	public IStudyInfo getAssociatedStudy();
}
