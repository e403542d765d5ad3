/*
 * Checks that deleting one instance sends a key object to a real archive. The archive is dcmtk's
 * storescp, run on a free port and writing into a temporary folder. The setup picks the port
 * first, because SendNodeSource builds it into its configuration XML when it is first asked for a
 * key. It then joins the event platform, adds the shipped configuration and that source, declares
 * the extension points and contributes a data-info factory and application information only where
 * none are registered yet. The test then reads the single KO file that storescp writes and checks
 * its class, study, title code and reference chain.
 */
package com.renvorio.pacs.listtext.lta.deletion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.lw.identifier.DicomDataProviderIdentifier;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deleting an instance stores a "rejected for quality reasons" key object that references it
 * to the send node mapped for its archive (listtext.service: send node "Archive" = dcmtk's storescp on
 * 127.0.0.1, mapped for ANY source).
 */
class DeletionUtilsTest {

	/**
	 * The series UID is the study UID with ".1" appended, and the instance UID is the series UID
	 * with another ".1"; the key object must reference these exact values.
	 */
	private static final String STUDY = "1.2.826.0.1.3680043.2.1125.6.1";
	private static final String SERIES = STUDY + ".1";
	private static final String INSTANCE = SERIES + ".1";
	/**
	 * The Key Object Selection Document Storage SOP class, which the stored rejection object must
	 * carry.
	 */
	private static final String KO_CLASS = "1.2.840.10008.5.1.4.1.1.88.59";

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.auditing.AuditEclipseImpl.class,
			com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl.class };

	/**
	 * Static, so the class-wide setup can use it; it is also storescp's output folder, so received
	 * objects land here.
	 */
	@TempDir
	static File dir;
	private static Process storescp;
	private static int port;

	/** The send node and the store mapping of the archive; no master archive (the shipped settings lack it). */
	public static class SendNodeSource extends BaseTestPlatform.Source {
		/**
		 * Makes the source answer only once; later requests return false and add nothing to the
		 * cache.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			String config = "<PacsConfiguration><LookupSequence><Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
					+ "</LookupSequence><Manufacturer><Config Key=\"listtext\"><Config Key=\"service\">"
					+ "<ConfigList Key=\"dicomsend\"><Config Order=\"0\">"
					+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config>"
					+ "<Config Key=\"port\" Type=\"Long\">" + port + "</Config>"
					+ "<Config Key=\"calledAET\" Type=\"String\">ARCHIVE</Config>"
					+ "<Config Key=\"description\" Type=\"String\">Archive</Config></Config></ConfigList>"
					+ "<ConfigList Key=\"storeMapping\"><Config Order=\"0\">"
					+ "<Config Key=\"query\" Type=\"String\">ANY</Config>"
					+ "<Config Key=\"store\" Type=\"String\">Archive</Config></Config></ConfigList>"
					+ "</Config><Config Key=\"datanode\"><Config Key=\"mpiDatanode\" Type=\"String\"></Config></Config>"
					+ "</Config></Manufacturer></PacsConfiguration>";
			try {
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				// The parse exception is wrapped unchecked because requestKey declares no checked
				// exception.
				throw new IllegalStateException(e);
			}
			// Set only after a successful parse; a failed parse throws first, so loaded stays
			// false.
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void startArchive() throws Exception {
		// Chosen before any step that may ask the configuration for keys, because SendNodeSource
		// reads this field when first asked.
		port = DicomTestPeers.freePort();
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + SendNodeSource.class.getName() + "\"/>");
		BaseTestPlatform.declare(IDicomCache.EXT_PT, IAuditing.EXT_PT, IDataInfoNodeProvider.EXT_PT);
		// The factory and the application information are added only when no extension is present,
		// so a second contribution is never made.
		if (!BaseTestPlatform.hasExtensions("com.renvorio.pacs.data.shared.DataInfoFactory")) {
			BaseTestPlatform.extend("com.renvorio.pacs.data.shared.DataInfoFactory",
					"<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IApplicationInformation.EXTENSION_POINT)) {
			BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
					"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		}
		DicomTestPeers.register();
		// --promiscuous lets storescp accept SOP classes it does not know, -aet ARCHIVE matches
		// the configured calledAET, -od points the output at dir, and the port comes last.
		storescp = DicomTestPeers.start(dir, port, "storescp", "--promiscuous", "-aet", "ARCHIVE", "-od", dir.getPath(),
				String.valueOf(port));
	}

	@AfterAll
	static void stopArchive() throws Exception {
		DicomTestPeers.stop(storescp);
		DicomTestPeers.forgetConfigurationSources();
	}

	private static IDataInfoSource archive(String name, int archivePort) {
		DicomDataProviderIdentifier identifier = new DicomDataProviderIdentifier(name, "127.0.0.1", archivePort, "ARCHIVE", null);
		return (IDataInfoSource) Proxy.newProxyInstance(DeletionUtilsTest.class.getClassLoader(),
				new Class<?>[] { IDataInfoSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getIdentifier")) {
						return identifier;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void storesARejectionKeyObjectForTheInstance() throws Exception {
		IDataInfoFactory factory = new DataInfoFactory();
		Attributes pat = new Attributes();
		pat.setString(Tag.PatientID, VR.LO, "P6");
		pat.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		// Builds a root, a patient P6 and a study under it; addChild also links the study into the
		// patient's children.
		IPatientInfo patient = factory.createPatientInfo(factory.createRootInfo("root"), pat, "P6");
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, STUDY);
		IStudyInfo study = factory.createStudyInfo(patient, st, STUDY);
		patient.addChild(study);

		// Deleting must report true; the instance is named only by its series, instance and SOP
		// class UIDs.
		assertTrue(DeletionUtils.deleteInstance(study, archive("PACS", port), SERIES, INSTANCE, DicomTestPeers.SC));
		// storescp names received files by modality and SOP instance UID, so the key object's file
		// starts with "KO.".
		File[] files = dir.listFiles((d, name) -> name.startsWith("KO."));
		assertNotNull(files);
		assertEquals(1, files.length);
		Attributes ko;
		try (DicomInputStream in = new DicomInputStream(files[0])) {
			// Reads the whole file, with no stop tag and no length limit.
			ko = in.readDataset(-1, -1);
		}
		assertEquals(KO_CLASS, ko.getString(Tag.SOPClassUID));
		assertEquals(STUDY, ko.getString(Tag.StudyInstanceUID));
		// 113001 is the document title code "Rejected for Quality Reasons".
		assertEquals("113001", ko.getNestedDataset(Tag.ConceptNameCodeSequence).getString(Tag.CodeValue));
		// The reference runs evidence sequence, then referenced series, then referenced SOP; each
		// nested dataset taken here is the first item of its sequence.
		Attributes reference = ko.getNestedDataset(Tag.CurrentRequestedProcedureEvidenceSequence)
				.getNestedDataset(Tag.ReferencedSeriesSequence);
		assertEquals(SERIES, reference.getString(Tag.SeriesInstanceUID));
		assertEquals(INSTANCE, reference.getNestedDataset(Tag.ReferencedSOPSequence).getString(Tag.ReferencedSOPInstanceUID));
	}
}
