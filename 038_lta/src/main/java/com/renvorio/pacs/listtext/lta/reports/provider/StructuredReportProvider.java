/*
 * Serves two report types, StructuredReport and MammoPreprocessingReport, so getSupportedTypes
 * yields a two-element list. Either type is wrapped in a StructuredReport and shown in an
 * EnhancedHTMLStructuredReportView that is given the container.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.StructuredReport;
import com.renvorio.pacs.listtext.lta.reports.ui.EnhancedHTMLStructuredReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import org.dcm4che3.data.Attributes;

public class StructuredReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportObject) {
		// createReport does not branch on type, so a mammography preprocessing object also becomes
		// a StructuredReport.
		return new StructuredReport(objectInfo, reportObject);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[] {ReportType.StructuredReport, ReportType.MammoPreprocessingReport};
	}

	@Override
	public IReportView createReportView(IReport report, IReportsView container) {
		// Null is returned when the HTML view's static check rejects the report's type.
		if (EnhancedHTMLStructuredReportView.supportsReport(report.getType())) {
			return new EnhancedHTMLStructuredReportView(container, report);
		}
		return null;
	}

}
