package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

/**
 * Implementation of {@link IReport} for CDA reports.
 *
 */
public class CDAReport extends StructuredReport {

	/**
	 * Constructs a CDA report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public CDAReport(IObjectInfo reportInfo, Attributes reportObject) {
		super(reportInfo, reportObject);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getType()
	 */
	@Override
	public ReportType getType() {
		// Reports the CDAReport type while inheriting all structured report behaviour. The default
		// comparator counts this type as a radiology report.
		return ReportType.CDAReport;
	}
}
