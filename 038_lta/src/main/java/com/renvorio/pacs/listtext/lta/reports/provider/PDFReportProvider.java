/*
 * Creates a PDFReport for the PDFReport type. It builds a PDFReportView for the report only when a
 * configuration flag allows it.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.PDFReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;
import com.renvorio.pacs.listtext.lta.reports.ui.PDFReportView;

import org.dcm4che3.data.Attributes;

public class PDFReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportObject) {
		return new PDFReport(objectInfo, reportObject);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[] {ReportType.PDFReport};
	}

	@Override
	public IReportView createReportView(IReport report, IReportsView container) {
		if (PDFReportView.supportsReport(report.getType())) {
			// A view is built only when both tests pass: the type must satisfy PDFReportView's
			// check and the configuration boolean at this key must be false. When the flag is
			// true, this provider returns null even for a supported PDF report.
			if (!ConfigurationProviderFactory.getConfig().getBoolean("impaxee.jvision.LOADING.PdfRendering")) {
				return new PDFReportView(report);
			}
		}
		return null;
	}

}
