package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Base implementation of {@link IReport} for structured reports.
 *
 */
public class StructuredReport extends AbstractReport {

	/**
	 * Constructs a structured report.
	 *
	 * @param reportInfo
	 *            object information about the report.
	 * @param reportObject
	 *            the object of the report.
	 */
	public StructuredReport(IObjectInfo reportInfo, Attributes reportObject) {
		super(reportInfo, reportObject);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.listtext.lta.reports.IReport#getType()
	 */
	@Override
	public ReportType getType() {
		return ReportType.StructuredReport;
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
			Attributes dataset = reportInfo.getAttributes().getNestedDataset(
					Tag.ConceptNameCodeSequence);

			if (dataset != null) {
				// Returns null, not the default title, when the first concept name item has no
				// code meaning.
				return dataset.getString(Tag.CodeMeaning, null);
			}

		}
		return Messages.getString("StructuredReport.DefaultTitle");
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
			Date date = reportInfo.getAttributes().getDate(Tag.ContentDate);
			if(date != null){
				// The result of resetDate is not used; the same Date object is returned
				// afterwards.
				DateUtilities.resetDate(date);
			}
			return date;
		}
		return null;
	}

	protected Date getCreationTimeInt(IObjectInfo reportInfo) {
		if (reportInfo != null) {
			// Goes through the same resetDate step as the date. AbstractReport combines the two
			// only when both are present.
			Date date = reportInfo.getAttributes().getDate(Tag.ContentTime);
			if(date != null){
				DateUtilities.resetDate(date);
			}
			return date;
		}
		return null;
	}

	protected CompletionState getCompletionStateInt(IObjectInfo objectInfo) {
		if(objectInfo != null) {
			// An absent completion flag is passed to CompletionFlag.get as null.
			return CompletionState.valueOf(CompletionFlag.get(objectInfo.getAttributes().getString(Tag.CompletionFlag,null)));
		}
		return null;
	}

	protected VerificationState getVerificationStateInt(IObjectInfo objectInfo) {
		if(objectInfo != null) {
			return VerificationState.valueOf(VerificationFlag.get(objectInfo.getAttributes().getString(Tag.VerificationFlag)));
		}
		return null;
	}

	@Override
	public boolean isInvalid() {
		// Structured reports are never marked invalid; OrbisReport overrides this.
		return false;
	}

}
