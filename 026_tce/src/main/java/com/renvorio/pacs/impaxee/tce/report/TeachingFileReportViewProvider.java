/*
 * Plugs teaching-file views into the reports framework, naming TeachingFileReport as the one type
 * this provider handles.
 */
package com.renvorio.pacs.impaxee.tce.report;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.provider.AbstractReportViewProvider;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

public class TeachingFileReportViewProvider extends AbstractReportViewProvider {

	@Override
	public IReportView createReportView(IReport report, IReportsView m_controller) {
		// The controller argument is ignored, and each call builds a new view, which reads the
		// configuration again.
		return new TeachingFileReportView(report);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		// A new array is returned on every call.
		return new ReportType[] { ReportType.TeachingFileReport };
	}
}
