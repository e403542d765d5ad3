/*
 * Tests build report-like attribute sets with report() and check three things: whether
 * ReportMetaDataFactory recognises them, which ReportType the SOP class, manufacturer and concept
 * name select, and what the meta data give as title, date, flags and text digests. TRANSLATOR
 * fixes dates to a year-month-day pattern and flags to enum names, so the expected strings are
 * exact. Sorting is checked through ReportMetaDataSorter on a mixed list of dated and undated
 * reports.
 */
package com.renvorio.hap.pacs.impaxee.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.hap.pacs.impaxee.reports.IReportMetaData.IReportFieldTranslator;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.reports.ReportType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Report recognition and report meta data as the report list of the CD viewer uses them
 * (ReportFactory.supportsReport / createReport on the merged attributes of an object).
 */
class ReportMetaDataFactoryTest {

	private static final String BASIC_TEXT_SR = "1.2.840.10008.5.1.4.1.1.88.11";

	/**
	 * Stub translator that formats dates as yyyy-MM-dd and date-times as yyyy-MM-dd HH:mm, and
	 * gives flags by their enum name, so Complete and Verified appear literally in the digests.
	 */
	private static final IReportFieldTranslator TRANSLATOR = new IReportFieldTranslator() {
		public String getDefaultTitle() {
			return "Default";
		}

		public String formatDate(Date date) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}

		public String formatDateTime(Date dateTime) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dateTime);
		}

		public String translateCompletionFlag(CompletionFlag flag) {
			return flag.name();
		}

		public String translateVerificationFlag(VerificationFlag flag) {
			return flag.name();
		}
	};

	/**
	 * Only SOP class and instance UID are always set. A null manufacturer leaves Manufacturer out,
	 * a null code leaves out the whole concept name item, and a null meaning drops only
	 * CodeMeaning. This lets tests tell a missing title item apart from an item without meaning.
	 */
	private static Attributes report(String sopClass, String manufacturer, String scheme, String code, String meaning) {
		Attributes attrs = new Attributes();
		attrs.setString(Tag.SOPClassUID, VR.UI, sopClass);
		attrs.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4");
		if (manufacturer != null) {
			attrs.setString(Tag.Manufacturer, VR.LO, manufacturer);
		}
		if (code != null) {
			Attributes item = new Attributes();
			item.setString(Tag.CodingSchemeDesignator, VR.SH, scheme);
			item.setString(Tag.CodeValue, VR.SH, code);
			if (meaning != null) {
				item.setString(Tag.CodeMeaning, VR.LO, meaning);
			}
			attrs.newSequence(Tag.ConceptNameCodeSequence, 1).add(item);
		}
		return attrs;
	}

	@Test
	void structuredReportGivesItsMetaData() throws Exception {
		Attributes sr = report(BASIC_TEXT_SR, "ACME", "LN", "18748-4", "Diagnostic imaging report");
		sr.setString(Tag.ContentDate, VR.DA, "20240131");
		sr.setString(Tag.ContentTime, VR.TM, "101500");
		sr.setString(Tag.CompletionFlag, VR.CS, "COMPLETE");
		sr.setString(Tag.VerificationFlag, VR.CS, "VERIFIED");

		assertTrue(ReportMetaDataFactory.supportsReport(sr));
		IReportMetaData meta = ReportMetaDataFactory.createReportMetaData(sr, false);

		assertEquals(ReportType.StructuredReport, meta.getType());
		assertEquals("Diagnostic imaging report", meta.getTitle(TRANSLATOR));
		// ContentDate 20240131 and ContentTime 101500 are combined into one creation date-time,
		// shown as 2024-01-31 10:15.
		assertEquals("2024-01-31 10:15", TRANSLATOR.formatDateTime(meta.getCreationDateTime()));
		assertEquals(CompletionFlag.Complete, meta.getCompletionFlag());
		assertEquals(VerificationFlag.Verified, meta.getVerificationFlag());
		assertFalse(meta.isInvalid());
		// For this report the digest shows the date only, while the Orbis case below shows date
		// and time.
		assertEquals("Diagnostic imaging report (2024-01-31, Complete, Verified)", meta.toString(TRANSLATOR));
		assertEquals("<html><body>Diagnostic imaging report (2024-01-31, Complete, Verified)</body></html>",
				meta.getHtmlDigest(TRANSLATOR));
	}

	@Test
	void reportTypesFollowSopClassManufacturerAndDocumentTitle() throws Exception {
		assertEquals(ReportType.OrbisReport,
				ReportType.getReportType(report(BASIC_TEXT_SR, "Agfa HealthCare", "LN", "1", "Befund"), false));
		assertEquals(ReportType.TeachingFileReport,
				ReportType.getReportType(report(BASIC_TEXT_SR, "Agfa", "IHERADTF", "TCE006", "Teaching file"), false));
		assertEquals(ReportType.MammoPreprocessingReport,
				ReportType.getReportType(report(BASIC_TEXT_SR, null, "LN", "18000-3", "Mammo"), false));
		assertEquals(ReportType.ElectronicFilmPresentation,
				ReportType.getReportType(report(BASIC_TEXT_SR, "qdoc", "LN", "1", "Film"), false));
		assertEquals(ReportType.DoseReport,
				ReportType.getReportType(report("1.2.840.10008.5.1.4.1.1.88.67", null, "DCM", "113701", "Dose"), false));
		// a dose report needs a document title
		assertNull(ReportType.getReportType(report("1.2.840.10008.5.1.4.1.1.88.67", null, null, null, null), false));
		// These two types differ only in SOP class, with no title or manufacturer set.
		assertEquals(ReportType.CDAReport,
				ReportType.getReportType(report("1.2.840.10008.5.1.4.1.1.104.2", null, null, null, null), false));
		assertEquals(ReportType.PDFReport,
				ReportType.getReportType(report("1.2.840.10008.5.1.4.1.1.104.1", null, null, null, null), false));
	}

	@Test
	void imagesAreNoReports() {
		Attributes ct = report("1.2.840.10008.5.1.4.1.1.2", null, null, null, null);

		assertFalse(ReportMetaDataFactory.supportsReport(ct));
		// Non-report input is rejected with IllegalArgumentException rather than returning meta
		// data.
		assertThrows(IllegalArgumentException.class, () -> ReportMetaDataFactory.createReportMetaData(ct, false));
	}

	@Test
	void orbisReportsAreCancelledByTheirTitleAndShowDateAndTime() throws Exception {
		Attributes orbis = report(BASIC_TEXT_SR, "AGFA", "99ORBIS", "7", "Storniert: Befund");
		orbis.setString(Tag.ContentDate, VR.DA, "20240131");
		// A time with hours and minutes only, which the digest expects as 09:05.
		orbis.setString(Tag.ContentTime, VR.TM, "0905");

		IReportMetaData meta = ReportMetaDataFactory.createReportMetaData(orbis, false);

		// The title prefix alone marks the report invalid. The HTML digest then strikes the title
		// through and shows the date with the time.
		assertTrue(meta.isInvalid());
		assertEquals("<html><s>Storniert: Befund</s> (2024-01-31 09:05)</html>", meta.getHtmlDigest(TRANSLATOR));
	}

	@Test
	void titleFallsBackToTheDefaultOnlyWithoutDocumentTitle() throws Exception {
		IReportMetaData untitled = ReportMetaDataFactory.createReportMetaData(
				report(BASIC_TEXT_SR, null, null, null, null), false);
		IReportMetaData noMeaning = ReportMetaDataFactory.createReportMetaData(
				report(BASIC_TEXT_SR, null, "LN", "1", null), false);

		assertEquals("Default", untitled.getTitle(TRANSLATOR));
		// getTitle without a translator gives null, so the Default fallback comes only through the
		// translator.
		assertNull(untitled.getTitle());
		// A concept name item without CodeMeaning rules out the fallback, and the result stays
		// null.
		assertNull(noMeaning.getTitle(TRANSLATOR));
		// With no date or flags, toString has no bracketed part and is just the fallback title.
		assertEquals("Default", untitled.toString(TRANSLATOR));
	}

	@Test
	void sorterPutsNewestFirstAndUndatedLast() throws Exception {
		Attributes older = report(BASIC_TEXT_SR, null, "LN", "1", "older");
		older.setString(Tag.ContentDate, VR.DA, "20200101");
		Attributes newer = report(BASIC_TEXT_SR, null, "LN", "1", "newer");
		newer.setString(Tag.ContentDate, VR.DA, "20230101");
		Attributes undated = report(BASIC_TEXT_SR, null, "LN", "1", "undated");

		List<IReportMetaData> reports = new ArrayList<>();
		// The input order is older, undated, newer, so the sort has to move the newest up and the
		// undated one down.
		for (Attributes a : Arrays.asList(older, undated, newer)) {
			reports.add(ReportMetaDataFactory.createReportMetaData(a, false));
		}
		ReportMetaDataSorter.sortReportsByDateDescending(reports);

		assertEquals("newer", reports.get(0).getTitle());
		assertEquals("older", reports.get(1).getTitle());
		assertEquals("undated", reports.get(2).getTitle());
	}
}
