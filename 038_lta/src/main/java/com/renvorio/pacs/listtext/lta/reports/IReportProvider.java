package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportView;
import com.renvorio.pacs.listtext.lta.reports.ui.IReportsView;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Interface to be implemented by bundles able to provide reports and their representation.
 *
 */
public interface IReportProvider {

	/**
	 * ID of extension point to be used to register an {@link IReportProvider} as an extension.
	 */
	String EXT_PT = "com.renvorio.pacs.listtext.lta.base.ReportProvider"; //$NON-NLS-1$

	/**
	 * Returns the report types supported by this provider.
	 *
	 * @return the supported report types.
	 */
	List<ReportType> getSupportedTypes();

	/**
	 * Creates a report.
	 *
	 * @param reportInfo
	 *            object information about the report to create.
	 * @param reportObject
	 *            the object of the report.
	 *
	 * @return the created report.
	 */
	IReport createReport(IObjectInfo reportInfo, Attributes reportObject);

	/**
	 * Creates the view to display the specified report.
	 *
	 * @param report
	 *            report to display.
	 * @param reportsView
	 *            the view displaying the reports.
	 *
	 * @return the newly created view.
	 */
	IReportView createReportView(IReport report, IReportsView reportsView);
}
