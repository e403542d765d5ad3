package com.renvorio.hap.pacs.impaxee.reports;

import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Creates the meta data of reports from their DICOM attributes.
 */
public class ReportMetaDataFactory {

	private ReportMetaDataFactory() {
	}

	/**
	 * Checks whether the specified report is of a supported type.
	 * 
	 * @param reportAttributes
	 *            the attributes of the report merged with those of its series, study and patient
	 * @return <b>true</b> if the report has a report type, otherwise <b>false</b>
	 */
	public static boolean supportsReport(Attributes reportAttributes) {
		// The GUI filter is not applied here. A report supported here can still be rejected by
		// createReportMetaData with filter set.
		return ReportType.getReportType(reportAttributes, false) != null;
	}

	/**
	 * Creates the meta data of the specified report.
	 * 
	 * @param reportAttributes
	 *            the attributes of the report merged with those of its series, study and patient
	 * @param filter
	 *            whether the report must match the filter conditions of the GUI (file imports are
	 *            excluded)
	 * @return the meta data, never null
	 * @throws Exception
	 *             if the report is of no supported type
	 */
	public static IReportMetaData createReportMetaData(Attributes reportAttributes, boolean filter) throws Exception {
		// With filter set, getReportType also applies the GUI filter conditions. A report that
		// fails them gets no type and is rejected below.
		ReportType type = ReportType.getReportType(reportAttributes, filter);
		if (type == null) {
			// The exception message holds the SOP Instance UID, or "null" when no attributes were
			// given.
			throw new IllegalArgumentException("Unsupported report: " //$NON-NLS-1$
					+ (reportAttributes != null ? reportAttributes.getString(Tag.SOPInstanceUID) : null));
		}
		// Orbis reports get the subclass that detects cancellation and shows the creation time.
		if (ReportType.OrbisReport.equals(type)) {
			return new OrbisReportMetaData(type, reportAttributes);
		}
		return new ReportMetaData(type, reportAttributes);
	}

	/**
	 * Meta data read from the report's attributes: the title is the code meaning of the concept
	 * name, the creation date and time are the content date and time.
	 */
	private static class ReportMetaData implements IReportMetaData {

		private final ReportType type;

		/**
		 * Protected so that OrbisReportMetaData can read the attributes directly.
		 */
		protected final Attributes attrs;

		ReportMetaData(ReportType type, Attributes attrs) {
			this.type = type;
			this.attrs = attrs;
		}

		@Override
		public ReportType getType() {
			return type;
		}

		@Override
		public String getTitle() {
			// No translator, so a report without a concept name has a null title.
			return getTitle(null);
		}

		@Override
		public String getTitle(IReportFieldTranslator translator) {
			// dcm4che returns the first sequence item, or null when the sequence is absent or
			// empty.
			Attributes conceptName = attrs.getNestedDataset(Tag.ConceptNameCodeSequence);
			if (conceptName != null) {
				// null, not the default title, when the concept name has no code meaning
				return conceptName.getString(Tag.CodeMeaning);
			}
			return translator != null ? translator.getDefaultTitle() : null;
		}

		@Override
		public Date getCreationDate() {
			return attrs.getDate(Tag.ContentDate);
		}

		@Override
		public Date getCreationTime() {
			return attrs.getDate(Tag.ContentTime);
		}

		@Override
		public Date getCreationDateTime() {
			final Date creationDate = getCreationDate();
			final Date creationTime = getCreationTime();
			if (creationDate != null && creationTime != null) {
				// the time holds no valid day, so only its time of day is taken
				return DateUtilities.createDateTime(creationDate, creationTime);
			}
			// With no time, only the date is returned. With no date, the result is null even if a
			// time is known.
			return creationDate;
		}

		@Override
		public CompletionFlag getCompletionFlag() {
			return CompletionFlag.get(attrs.getString(Tag.CompletionFlag));
		}

		@Override
		public VerificationFlag getVerificationFlag() {
			return VerificationFlag.get(attrs.getString(Tag.VerificationFlag));
		}

		@Override
		public boolean isInvalid() {
			// Base reports are never marked invalid.
			return false;
		}

		@Override
		public Attributes getReportAttributes() {
			return attrs;
		}

		@Override
		public String getHtmlDigest(IReportFieldTranslator translator) {
			return "<html><body>" + toString(translator) + "</body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Returns "title (date, completion, verification)"; the parenthesised part holds only the
		 * known fields and is left out when none is known.
		 */
		@Override
		public String toString(IReportFieldTranslator translator) {
			// The translator must be non-null whenever a date or a flag is known. For example,
			// title "CT" with only a verification flag gives "CT (<verification text>)". Nothing
			// known and no title gives "".
			final String title = getTitle(translator);
			final Date creationDate = getCreationDate();
			final CompletionFlag completion = getCompletionFlag();
			final VerificationFlag verification = getVerificationFlag();

			final StringBuilder builder = new StringBuilder();
			// A null title leaves the text starting with " (" when other fields are known.
			if (title != null) {
				builder.append(title);
			}
			// The separators are placed so that no leading or trailing comma appears for any
			// combination of known fields.
			if (creationDate != null || completion != null || verification != null) {
				builder.append(" ("); //$NON-NLS-1$
				if (creationDate != null) {
					builder.append(translator.formatDate(creationDate));
					if (completion != null || verification != null) {
						builder.append(", "); //$NON-NLS-1$
					}
				}
				if (completion != null) {
					builder.append(translator.translateCompletionFlag(completion));
					if (verification != null) {
						builder.append(", "); //$NON-NLS-1$
					}
				}
				if (verification != null) {
					builder.append(translator.translateVerificationFlag(verification));
				}
				builder.append(')');
			}
			return builder.toString();
		}
	}

	/**
	 * Orbis reports are invalid (cancelled) when their title starts with "STORN"; they show the
	 * creation date and time and strike through invalid titles.
	 */
	private static class OrbisReportMetaData extends ReportMetaData {

		OrbisReportMetaData(ReportType type, Attributes attrs) {
			super(type, attrs);
		}

		@Override
		public boolean isInvalid() {
			// The title is read without a translator, so a report without a concept name is never
			// invalid.
			String title = getTitle();
			if (title != null) {
				// The prefix check ignores case, so "Storn..." counts as well.
				return title.toUpperCase().startsWith("STORN"); //$NON-NLS-1$
			}
			return false;
		}

		@Override
		public String getHtmlDigest(IReportFieldTranslator translator) {
			// The HTML form is wrapped in <html> only, without a <body>, unlike the base class.
			return toString(translator, true);
		}

		@Override
		public String toString(IReportFieldTranslator translator) {
			// This plain form still marks invalid titles with <s> tags.
			return toString(translator, false);
		}

		private String toString(IReportFieldTranslator translator, boolean html) {
			final String title = getTitle(translator);
			final Date creationDate = getCreationDate();
			final Date creationTime = getCreationTime();

			String creationDateString = null;
			// Date and time give a combined date-time, and a date alone gives just the date. A
			// time without a date shows nothing. Flags never appear in this form.
			if (creationDate != null && creationTime != null) {
				creationDateString = translator.formatDateTime(DateUtilities.createDateTime(creationDate, creationTime));
			}
			else if (creationDate != null) {
				creationDateString = translator.formatDate(creationDate);
			}

			final StringBuilder builder = new StringBuilder();
			if (html) {
				builder.append("<html>"); //$NON-NLS-1$
			}
			if (title != null) {
				if (isInvalid()) {
					builder.append("<s>").append(title).append("</s>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					builder.append(title);
				}
			}
			if (creationDateString != null) {
				builder.append(" (").append(creationDateString).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (html) {
				builder.append("</html>"); //$NON-NLS-1$
			}
			return builder.toString();
		}
	}
}
