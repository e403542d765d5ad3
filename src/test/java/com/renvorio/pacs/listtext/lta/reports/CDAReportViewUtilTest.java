/*
 * Writes a CDA document of odd byte length, wraps it in a DICOM file with the external cda2dcm
 * tool run in a temporary directory, reads the file back, and checks the stored length and the
 * HTML converted from a report built on it.
 */
package com.renvorio.pacs.listtext.lta.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.lw.DataInfoFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A CDA document of odd length, encapsulated by dcmtk's cda2dcm (which pads it with a zero
 * byte), is shown as HTML: only the document's own length is transformed.
 */
class CDAReportViewUtilTest {

	@TempDir
	Path dir;

	@Test
	void convertsACdaOfOddLength() throws Exception {
		String cda = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClinicalDocument xmlns=\"urn:hl7-org:v3\">"
				+ "<title>CDA Report</title><recordTarget><patientRole><id extension=\"P1\"/><patient><name><given>Alice</given>"
				+ "<family>Test</family></name></patient></patientRole></recordTarget><component><structuredBody><component>"
				+ "<section><title>Findings</title><text>Round lesion.</text></section></component></structuredBody>"
				+ "</component></ClinicalDocument>\n";
		// The text is ASCII, so its char count equals its UTF-8 byte count; an even length such as
		// 400 becomes 401.
		if (cda.length() % 2 == 0) {
			cda += " ";
		}
		Files.write(dir.resolve("cda.xml"), cda.getBytes(StandardCharsets.UTF_8));
		// Merging stderr into stdout lets one read drain all output before waitFor, and that
		// output becomes the failure message if the exit code is not 0.
		Process p = new ProcessBuilder("cda2dcm", "+pn", "Test^Alice", "+pi", "P1", "+ov", "cda.xml", "CDA").directory(dir.toFile())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		Attributes ds;
		try (DicomInputStream in = new DicomInputStream(new File(dir.toFile(), "CDA"))) {
			ds = in.readDataset(-1, -1);
		}
		// An odd document of n bytes is stored as n + 1, for example 401 as 402: this is the pad
		// that the conversion must leave out.
		assertEquals(cda.length() + 1, ds.getBytes(Tag.EncapsulatedDocument).length);

		DataInfoFactory factory = new DataInfoFactory();
		IReport report = ReportFactory.createReport(
				factory.createObjectInfo(factory.createSeriesInfo(null, new Attributes(), "1.2.3.1"), ds, ds.getString(Tag.SOPInstanceUID)),
				ds, false);
		assertEquals(ReportType.CDAReport, report.getType());
		String html = CDAReportViewUtil.convertSRToHTML(report);
		assertTrue(html.contains("<h3>Findings</h3><div>Round lesion.</div>"), html);
	}
}
