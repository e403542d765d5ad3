/*
 * Maps a DICOM attribute set onto the report interface for the teaching-file report type. Each
 * getter reads the title, content date and time, and completion and verification flags from the
 * attributes returned by getReportInfo().
 */
package com.renvorio.pacs.impaxee.tce.report;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.reports.AbstractReport;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class TeachingFileReport extends AbstractReport {

	public TeachingFileReport(IObjectInfo objectInfo, Attributes reportInfo) {
		super(objectInfo, reportInfo);
	}

	@Override
	public ReportType getType() {
		return ReportType.TeachingFileReport;
	}

	@Override
	public boolean isInvalid() {
		// Reports of this type are never marked invalid, whatever the attributes hold.
		return false;
	}

	@Override
	public String getTitle() {
		return getReportInfo().getString(Tag.ContentLabel);
	}

	@Override
	public Date getCreationDate() {
		return getReportInfo().getDate(Tag.ContentDate);
	}

	@Override
	public Date getCreationTime() {
		return getReportInfo().getDate(Tag.ContentTime);
	}

	@Override
	public IReport.CompletionState getCompletionState() {
		String s = getReportInfo().getString(Tag.CompletionFlag);
		// A missing CompletionFlag gives null rather than a default state; a present value goes
		// through CompletionFlag.get and then IReport.CompletionState.valueOf.
		return s != null ? IReport.CompletionState.valueOf(CompletionFlag.get(s)) : null;
	}

	@Override
	public IReport.VerificationState getVerificationState() {
		String s = getReportInfo().getString(Tag.VerificationFlag);
		return s != null ? IReport.VerificationState.valueOf(VerificationFlag.get(s)) : null;
	}

}
