package com.renvorio.hap.pacs.impaxee.reports;

import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * The meta data of a report read from its DICOM attributes; texts shown to the user are formatted
 * through an {@link IReportFieldTranslator}.
 */
public interface IReportMetaData extends IBasicReportMetaData {

	public CompletionFlag getCompletionFlag();

	public VerificationFlag getVerificationFlag();

	/**
	 * @return the attributes the meta data was read from
	 */
	public Attributes getReportAttributes();

	/**
	 * The translator may be null. A report without a concept name then has a null title.
	 */
	public String getTitle(IReportFieldTranslator translator);

	/**
	 * The text of toString, wrapped as HTML for display.
	 */
	public String getHtmlDigest(IReportFieldTranslator translator);

	/**
	 * The translator supplies the formatting of the date and the wording of the flags.
	 */
	public String toString(IReportFieldTranslator translator);

	/**
	 * Formats and translates the fields of a report for display.
	 */
	public interface IReportFieldTranslator {

		/**
		 * @return the title of a report that has none, or null
		 */
		public String getDefaultTitle();

		public String formatDate(Date date);

		public String formatDateTime(Date dateTime);

		public String translateCompletionFlag(CompletionFlag flag);

		public String translateVerificationFlag(VerificationFlag flag);
	}
}
