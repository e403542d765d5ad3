/*
 * Supplies a PDF report view for PDF reports only, and only while the configuration flag for PDF
 * rendering during loading is false.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;
import com.renvorio.pacs.listtext.lta.reports.ui.PDFReportView;

public class PDFReportViewProvider extends AbstractReportViewProvider {

	@Override
	public IReportView createReportView( IReport report, final IReportsView view ) {

		final ReportType type = report.getType();

		// returns null for non-PDF reports and when PDF rendering during loading is configured
		if( PDFReportView.supportsReport( type ) && 
		    !ConfigurationProviderFactory.getConfig().getBoolean( "impaxee.jvision.LOADING.PdfRendering" ) ){
			// The view writes and shows the report's PDF during its own construction.
			return new PDFReportView( report );
		}
		return null;
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		// Through the type-to-provider map, only PDF reports are routed to this provider.
		return new ReportType[] { ReportType.PDFReport };
	}
}
