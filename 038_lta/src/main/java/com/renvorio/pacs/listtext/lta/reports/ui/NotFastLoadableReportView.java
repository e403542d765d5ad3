/*
 * Shows a centred, localized text label instead of the content of a report that cannot be loaded
 * quickly. It accepts any report type, offers nothing to print, and its lifecycle methods do
 * nothing.
 */
package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.reports.IReport;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NotFastLoadableReportView implements IReportView {
	
	public static final String SR_VIEW_TYPE = "NOT_FAST_LOADABLE";
	
	private Component view;
	private IReport report;
	
    public NotFastLoadableReportView( IReport report ) {
	    super();
	    
	    this.report = report;
	    // The label is built once here, and createView never reads the report passed to it.
	    this.view = createView( report );
    }
	
	@Override
	public Component getAWTRootComponent() {
		return view;
	}
	@Override
	public JComponent getPrintComponent() {
		// A null print component makes the default isPrintSupported return false.
		return null;
	}
	@Override
	public IReport getReport() {
		return report;
	}
	@Override
	public String getReportViewType() {
		return SR_VIEW_TYPE;
	}
	@Override
	public void init( IReport rep ) {
	}
	@Override
	public boolean isReportTypeSupported( ReportType rtype ) {
		// Returns true for every type, so no report is rejected by this view.
		return true;
	}
	@Override
	public void postInit() {
	}
	
	private static Component createView( IReport report ){
		JLabel label = new JLabel( Messages.getString("NotFastLoadableReportView.Text") );
		label.setHorizontalAlignment( SwingConstants.CENTER );
		label.setVerticalAlignment( SwingConstants.CENTER );
		return label;
	}
	@Override
	public void waitUntilRendered() throws InterruptedException {
	}
}
