/*
 * Supplies report metadata for a document object from a DICOM attribute set. That set must be
 * given through setReportAttributes before any date, title or attribute getter runs, because those
 * getters read the field directly. The type is fixed as a PDF report, marked complete, unverified
 * and never invalid, with an empty HTML digest, and each method taking a translator ignores it.
 */
package com.renvorio.pacs.impaxee.cdviewer.doc;

import com.renvorio.hap.pacs.impaxee.reports.IReportMetaData;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.impaxee.cdviewer.Messages;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DocumentReportMetadata implements IReportMetaData {

	private Attributes reportAttributes;
	
	public void setReportAttributes(Attributes reportAttributes) {
		this.reportAttributes = reportAttributes;
	}
	
	@Override
	public ReportType getType() {
		return ReportType.PDFReport;
	}

	@Override
	public Date getCreationDate() {
		// All three date getters read the same InstanceCreationDate element, so they return
		// identical values.
		return reportAttributes.getDate(Tag.InstanceCreationDate);
	}

	@Override
	public Date getCreationTime() {
		return reportAttributes.getDate(Tag.InstanceCreationDate);
	}

	@Override
	public Date getCreationDateTime() {
		return reportAttributes.getDate(Tag.InstanceCreationDate);
	}

	@Override
	public CompletionFlag getCompletionFlag() {
		return CompletionFlag.Complete;
	}

	@Override
	public VerificationFlag getVerificationFlag() {
		return VerificationFlag.Unverified;
	}

	@Override
	public Attributes getReportAttributes() {
		return reportAttributes;
	}

	@Override
	public boolean isInvalid() {
		return false;
	}

	@Override
	public String getTitle() {
		// The ContentLabel element is used when present; otherwise the default label comes from
		// the localized message bundle.
		String contentLabel = reportAttributes.getString(Tag.ContentLabel);
		if (contentLabel != null) return contentLabel;
		return Messages.getString("DocumentReport.DefaultLabel");
	}

	@Override
	public String getTitle(IReportFieldTranslator translator) {
		return getTitle();
	}

	@Override
	public String getHtmlDigest(IReportFieldTranslator translator) {
		return "";
	}

	@Override
	public String toString(IReportFieldTranslator translator) {
		return getTitle(translator);
	}

	
	
}
