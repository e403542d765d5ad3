/*
 * Registers teaching-file reports with the report framework by building TeachingFileReport objects
 * from object info and DICOM attributes, and building a view for each report.
 */
package com.renvorio.pacs.impaxee.tce.report;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.provider.AbstractReportProvider;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import org.dcm4che3.data.Attributes;

public class TeachingFileReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportInfo) {
		return new TeachingFileReport(objectInfo, reportInfo);
	}

	@Override
	public IReportView createReportView(IReport report, final IReportsView reportsView) {
		return new TeachingFileReportView(report);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		// A new single-element array is built on each call, so TeachingFileReport is the only
		// supported type.
		return new ReportType[] { ReportType.TeachingFileReport };
	}

}
