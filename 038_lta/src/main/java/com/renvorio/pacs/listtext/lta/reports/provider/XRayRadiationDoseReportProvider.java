/*
 * Handles the DoseReport type by wrapping the object info and DICOM attributes in an
 * XRayRadiationDoseReport. Display goes through an EnhancedHTMLStructuredReportView that is given
 * the container.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.XRayRadiationDoseReport;
import com.renvorio.pacs.listtext.lta.reports.ui.EnhancedHTMLStructuredReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import org.dcm4che3.data.Attributes;

public class XRayRadiationDoseReportProvider extends AbstractReportProvider {

	@Override
	public IReport createReport(IObjectInfo objectInfo, Attributes reportObject) {
		return new XRayRadiationDoseReport(objectInfo, reportObject);
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[] {ReportType.DoseReport};
	}
	
	@Override
	public IReportView createReportView(IReport report, IReportsView container) {
		// The check tests the report's own type, not this provider's list, so a view results only
		// if the HTML view accepts that type; otherwise the caller gets null.
		if (EnhancedHTMLStructuredReportView.supportsReport(report.getType())) {
			return new EnhancedHTMLStructuredReportView(container, report);
		}
		return null;
	}

}
