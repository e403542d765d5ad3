package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.reports.IReport;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Defines the life cycle for creating a NavigationReport-View.
 */
public interface IReportView {

	/** Confirms if the view supports the ReportType or not.
	 * @param rtype the report type
	 * @return <code>true</code> if the report type is supported, <code>false</code> otherwise
	 */
	boolean isReportTypeSupported(ReportType rtype);

	/**
	 * Informs, if this view supports printing.
	 * @return <code>true</code> if printing is supported by this view, otherwise <code>false</code>. 
	 */
	public default boolean isPrintSupported(){		
		// Derived from the print component, so a view only needs to override getPrintComponent to
		// enable printing.
		return getPrintComponent() == null ? false : true;
	}
	
	/**
	 * Returns the root component of this view.
	 */
	Component getAWTRootComponent();

	/**
	 * Can be used to retrieve the swing component that is to be printed instead of the AWT root component.
	 *
	 * @return the swing component that is to be printed, may be <code>null</code>.
	 */
	JComponent getPrintComponent();

	/**
	 * This method is called after {@link #init(IReport)} returns and the view has been set up,
	 * so the implementation can do the proper sizing of the view here.
	 */
	void postInit();


	/**
	 *
	 * @return the current {@link IReport}
	 */
	IReport getReport();

	/**
	 * Returns an identifier for the view. Can be used to store and restore the last used view. 
	 */
	public String getReportViewType();
	
	/**
	 * Initializes the view with a report.
	 *
	 * @param rep the report to show
	 */
	void init(IReport rep);
	
	/**
	 * Will be invoked to wait for the progress finished. Implementations can then safely
	 * access the total size of the component etc. 
	 * @throws InterruptedException if the thread was interrupted while waiting for it
	 */
	void waitUntilRendered() throws InterruptedException;
}
