package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

/**
 * Reports view that can display a report itself.
 */
public interface IReportVisualizer extends IReportsView{

	/**
	 * Displays the report.
	 */
	public void display();

}
