package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.IReportViewProvider;
import com.renvorio.pacs.listtext.lta.reports.ReportViewProviderFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * Creates a {@link IReportView} for the given report.
 */
public class ReportViewFactory {
	
	/**
	 * Creates the correct view for given report type
	 * @param view the owner ReportsView
	 * @param report the displayed report
	 * @return the new view
	 * @throws IllegalArgumentException if reportType is not supported or report is null
	 */
	public static IReportView createView( IReportsView view, IReport report ) throws IllegalArgumentException {
		
		if( report == null ) {
			throw new IllegalArgumentException( "Creating report view failed: Report is null!" );	
		}
		
		// Slow reports get a placeholder before any provider lookup, so the provider list is never
		// consulted for them.
		if( report.getReportInfo().getAvailability().isSlow() ){
		    return new NotFastLoadableReportView( report );
		}

		final ReportType rtype = report.getType();
		final List<IReportViewProvider> providers = ReportViewProviderFactory.getInstance().getReportProviders( rtype );

		if( providers != null ){
			for( IReportViewProvider provider : providers ){
				final List<ReportType> types = provider.getSupportedTypes();
				// The type is checked again because providers are asked per call and the first
				// matching one wins; a null view from it is returned without trying later
				// providers.
				if( types != null && types.contains( rtype ) ){
					return provider.createReportView( report, view );
				}
			}
		}
		
		// Also reached when the factory returns an empty list for this type.
		throw new IllegalArgumentException( "Creating report view failed: Report type is not supported!" );
	}
	
	/**
	 * Places the report in a JDialog owned by the main window.
	 * @param report the report to open
	 * @return the report in a new JDialog, never null.
	 */
	public static JDialog openReportInDialog( IReport report ) {
		// No owning reports view exists here, so providers get null for it.
		IReportView reportView = createView( null, report );
		JDialog dlg = new JDialog( LTAUtil.getMainWindow() );
		dlg.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		dlg.getContentPane().setLayout( new BorderLayout() );
		dlg.getContentPane().add( reportView.getAWTRootComponent(), BorderLayout.CENTER );
		// Scaled so the dialog keeps its relative size on high-DPI screens.
		dlg.setSize( GUI.getScaledInt(1024), GUI.getScaledInt(800) );
		// The patient name is read as a DICOM encoded string and shortened for display in the
		// title.
		String title = PersonNameUtilities.personNameToHRShort( new PersonName( report.getReportInfo().getString( Tag.PatientName ), true ) );
		title += " - " + report.getTitle();
		dlg.setTitle( title );
		SwingUtilities2.centerOnWindow( LTAUtil.getMainWindow(), dlg );
		dlg.setVisible( true );
		return dlg;
	}
}
