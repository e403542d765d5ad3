package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.base.Messages;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Implementation of {@link IReport} for PDF reports.
 */
public class PDFReport extends AbstractReport {

	/**
	 * Constructs a PDF report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public PDFReport(IObjectInfo reportInfo, Attributes reportObject) {
		super(reportInfo, reportObject);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getType()
	 */
	@Override
	public ReportType getType() {
		return ReportType.PDFReport;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getTitle()
	 */
	@Override
	public String getTitle() {
		return getTitleInt(reportInfo);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getCreationDate()
	 */
	@Override
	public Date getCreationDate() {
		return getCreationDateInt(reportInfo);
	}

	@Override
	public Date getCreationTime() {
		return getCreationTimeInt(reportInfo);
	}

	@Override
	public CompletionState getCompletionState() {
		return getCompletionStateInt(reportInfo);
	}

	@Override
	public VerificationState getVerificationState() {
		return getVerificationStateInt(reportInfo);
	}

	/**
	 * Returns the title of the report specified {@link IObjectInfo}.
	 *
	 * @param reportInfo
	 *            object information about the report whose title should be determined.
	 *
	 * @return the title of the report.
	 */
	protected String getTitleInt(IObjectInfo reportInfo) {
		if (reportInfo != null) {
			// The title is the code meaning of the first concept name item and may be null if that
			// item has none. Without the sequence, the localized default is used.
			Attributes dataset = reportInfo.getAttributes().getNestedDataset(
					Tag.ConceptNameCodeSequence);

			if (dataset != null) {
				return dataset.getString(Tag.CodeMeaning);
			}
		}
		// Also returned when reportInfo is null.
		return Messages.getString("PDFReport.DefaultTitle");
	}

	/**
	 * Returns the creation date of the specified {@link IObjectInfo}.
	 *
	 * @param reportInfo
	 *            object information about the report whose creation date should be determined.
	 *
	 * @return the date the report was created.
	 */
	protected Date getCreationDateInt(IObjectInfo reportInfo) {
		if (reportInfo != null) {
			// Read from the object info, so the date is available without loading the report
			// object.
			return reportInfo.getAttributes().getDate(Tag.ContentDate);
		}
		return null;
	}

	/**
	 * Returns the creation time of the specified {@link IObjectInfo}.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @return the time the report was created.
	 */
	protected Date getCreationTimeInt(IObjectInfo reportInfo) {
		if (reportInfo != null) {
			// AbstractReport takes the calendar day from the content date and only the time of day
			// from this value.
			return reportInfo.getAttributes().getDate(Tag.ContentTime);
		}
		return null;
	}

	/**
	 * Returns the completion state of the specified {@link IObjectInfo}.
	 *
	 * @param objectInfo
	 *            object information about the report.
	 * @return the completion state.
	 */
	protected CompletionState getCompletionStateInt(IObjectInfo objectInfo) {
		if (objectInfo != null) {
			return CompletionState.valueOf(CompletionFlag.get(objectInfo
					.getAttributes().getString(Tag.CompletionFlag)));
		}
		return null;
	}

	/**
	 * Returns the verification state of the specified {@link IObjectInfo}.
	 *
	 * @param objectInfo
	 *            object information about the report.
	 * @return the verification state.
	 */
	protected VerificationState getVerificationStateInt(IObjectInfo objectInfo) {
		if (objectInfo != null) {
			return VerificationState.valueOf(VerificationFlag
					.get(objectInfo.getAttributes().getString(
							Tag.VerificationFlag)));
		}
		return null;
	}

	@Override
	public boolean isInvalid() {
		// PDF reports are never invalid
		return false;
	}

}
