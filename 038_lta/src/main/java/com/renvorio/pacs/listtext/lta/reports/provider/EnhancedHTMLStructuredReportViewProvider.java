/*
 * Offers the enhanced HTML structured report view for the five structured-style report types it
 * declares, and creates a view only when that view's own type check accepts the report's type.
 */
package com.renvorio.pacs.listtext.lta.reports.provider;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ui.EnhancedHTMLStructuredReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

public class EnhancedHTMLStructuredReportViewProvider extends AbstractReportViewProvider {

	@Override
	public IReportView createReportView( IReport report, IReportsView view ) {
		ReportType type = report.getType();
		
		if( EnhancedHTMLStructuredReportView.supportsReport( type ) ){
			return new EnhancedHTMLStructuredReportView( view, report );
		}
		
		// Null is returned when the view's own check rejects the type, even if this provider lists
		// it.
		return null;
	}

	@Override
	protected ReportType[] getSupportedTypesImpl() {
		return new ReportType[]{
			ReportType.StructuredReport,
			ReportType.MammoPreprocessingReport,
			ReportType.OrbisReport,
			ReportType.DoseReport,
			ReportType.ElectronicFilmPresentation,
		};
	}
}
