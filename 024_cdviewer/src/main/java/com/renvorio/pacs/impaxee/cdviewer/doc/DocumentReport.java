/*
 * Report subtype for document objects that adds no behaviour of its own; its constructor hands the
 * object info, DICOM attributes and metadata straight to Report.
 */
package com.renvorio.pacs.impaxee.cdviewer.doc;

import com.renvorio.hap.pacs.impaxee.reports.IReportMetaData;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.Report;

import org.dcm4che3.data.Attributes;

public class DocumentReport extends Report {

	public DocumentReport(IObjectInfo reportInfo, Attributes reportObject,
			IReportMetaData reportMetaData) {
		super(reportInfo, reportObject, reportMetaData);
	}

	
}
