/*
 * Provides CDA reports: it wraps the DICOM attributes and their object info in a CDAReport and
 * builds a CDAReportView to show one. Its supported-types array holds only the CDAReport type.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.CDAReport;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.ui.CDAReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import org.dcm4che3.data.Attributes;

public class CDAReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportObject) {
		return new CDAReport(objectInfo, reportObject);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[] {ReportType.CDAReport};
	}

	@Override
	public IReportView createReportView(IReport report, IReportsView container) {
		// Unlike the HTML-based providers, this view is built from the report alone and not the
		// container; a type that the view rejects yields null.
		if (CDAReportView.supportsReport(report.getType())) {
			return new CDAReportView(report);
		}
		return null;
	}

}
