/*
 * Handles the OrbisReport type by wrapping the object info and DICOM attributes in an OrbisReport.
 * It displays the report in an EnhancedHTMLStructuredReportView, the same view that the structured
 * and dose providers build.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.OrbisReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.ui.EnhancedHTMLStructuredReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import org.dcm4che3.data.Attributes;

public class OrbisReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportObject) {
		return new OrbisReport(objectInfo, reportObject);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[] {ReportType.OrbisReport};
	}

	@Override
	public IReportView createReportView(IReport report, IReportsView container) {
		// The view gets the container as well as the report; when the view's static type check
		// fails, null comes back, so callers must cope with having no view.
		if (EnhancedHTMLStructuredReportView.supportsReport(report.getType())) {
			return new EnhancedHTMLStructuredReportView(container, report);
		}
		return null;
	}

}
