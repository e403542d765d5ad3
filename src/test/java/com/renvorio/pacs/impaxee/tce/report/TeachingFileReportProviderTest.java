package com.renvorio.pacs.impaxee.tce.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.IReportProvider;
import com.renvorio.pacs.listtext.lta.reports.ReportProviderFactory;
import com.renvorio.pacs.listtext.lta.reports.ReportType;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A teaching-file SR (Basic Text SR with the concept TCE006) is recognised as a teaching-file
 * report, and the provider contributed at the ReportProvider point (attribute clazz) makes the report
 * the report area lists: its label, date and flags; another Basic Text SR is no teaching file.
 */
class TeachingFileReportProviderTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY = com.renvorio.pacs.listtext.lta.reports.ReportProviderFactoryEclipseImpl.class;

	@BeforeAll
	static void platform() throws Exception {
		// This point names the provider class with the attribute clazz, not class.
		BaseTestPlatform.extend(IReportProvider.EXT_PT, "<provider clazz=\"" + TeachingFileReportProvider.class.getName() + "\"/>");
	}

	private static Attributes sr(String conceptCode) {
		Attributes sr = new Attributes();
		// The Basic Text SR storage class.
		sr.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.88.11");
		sr.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4.5");
		Attributes concept = new Attributes();
		concept.setString(Tag.CodeValue, VR.SH, conceptCode);
		// Scheme and meaning are the same for every SR made here, so only the code value sets the
		// report type.
		concept.setString(Tag.CodingSchemeDesignator, VR.SH, "99AGFA");
		concept.setString(Tag.CodeMeaning, VR.LO, "Teaching File");
		sr.newSequence(Tag.ConceptNameCodeSequence, 1).add(concept);
		sr.setString(Tag.ContentLabel, VR.CS, "CHEST_CASE");
		sr.setString(Tag.ContentDate, VR.DA, "20240102");
		sr.setString(Tag.ContentTime, VR.TM, "101500");
		sr.setString(Tag.CompletionFlag, VR.CS, "COMPLETE");
		sr.setString(Tag.VerificationFlag, VR.CS, "UNVERIFIED");
		return sr;
	}

	@Test
	void makesTheReportOfATeachingFileSR() {
		Attributes tce = sr("TCE006");
		assertEquals(ReportType.TeachingFileReport, ReportType.getReportType(tce, false));
		List<IReportProvider> providers = ReportProviderFactory.getInstance().getReportProviders(ReportType.TeachingFileReport);
		// Exactly the one provider contributed above serves teaching-file reports.
		assertEquals(1, providers.size());

		IDataInfoFactory factory = new DataInfoFactory();
		// A series with no parent and an empty dataset is enough to make the object info.
		IObjectInfo object = factory.createObjectInfo(factory.createSeriesInfo(null, new Attributes(), "1.2.3.4"), tce, "1.2.3.4.5");
		IReport report = providers.get(0).createReport(object, tce);
		assertInstanceOf(TeachingFileReport.class, report);
		assertEquals(ReportType.TeachingFileReport, report.getType());
		// The title is the Content Label.
		assertEquals("CHEST_CASE", report.getTitle());
		assertEquals(IReport.CompletionState.COMPLETE, report.getCompletionState());
		assertEquals(IReport.VerificationState.UNVERIFIED, report.getVerificationState());

		// Any other concept code makes a plain structured report, not a teaching file.
		Attributes other = sr("121111");
		assertEquals(ReportType.StructuredReport, ReportType.getReportType(other, false));
		other.remove(Tag.CompletionFlag);
		// the header of the list item is read; without a completion flag the state is unknown
		IObjectInfo partial = factory.createObjectInfo(object.getSeries(), other, "1.2.3.4.6");
		// Built directly with a null second argument, so only the list item's header can give the
		// state.
		assertNull(new TeachingFileReport(partial, null).getCompletionState());
	}
}
