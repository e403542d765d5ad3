package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

/**
 * Structured implementation of {@link IReport} for X-ray radiation dose reports.
 *
 */
public class XRayRadiationDoseReport extends StructuredReport {

	/**
	 * Constructs an X-ray radiation dose report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public XRayRadiationDoseReport(IObjectInfo reportInfo, Attributes reportObject) {
		super(reportInfo, reportObject);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getType()
	 */
	@Override
	public ReportType getType() {
		// DoseReport is not counted as a radiology report by the default comparator, so dose
		// reports sort after those.
		return ReportType.DoseReport;
	}
}
