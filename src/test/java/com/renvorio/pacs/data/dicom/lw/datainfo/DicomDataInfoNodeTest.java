/*
 * Starts dcmqrscp on a free local port, fills it by C-STORE with three instances of one patient
 * (two studies, the first with two images), and queries it through nodes made by
 * DicomDataInfoNodeProvider. Filters are anonymous IFilter objects that carry one key at one level
 * and always start at the patient level. Setup order matters: the required C-FIND tags are set
 * first, then the test peers, the configuration source and the data info factory are registered,
 * and only then is the archive started and filled. The tests check the number found per level, an
 * empty result, and failures for an unknown AE title and an unreachable port.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl;
import com.renvorio.pacs.config.ConfigurationSourceFactoryEclipseImpl;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search of a DICOM archive node (type "DICOM"): patients, studies, series and images of
 * dcmtk's dcmqrscp, found with C-FIND through the node the provider creates.
 */
@Timeout(120)
class DicomDataInfoNodeTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { DataInfoFactoryProviderEclipseImpl.class,
			ConfigurationProviderFactoryEclipseImpl.class, ConfigurationSourceFactoryEclipseImpl.class,
			com.renvorio.pacs.data.dicom.device.DicomServiceFactoryEclipseImpl.class,
			com.renvorio.pacs.data.dicom.transfercapability.TransferCapabilityFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.profiler.ProfilerEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class };

	/**
	 * SOP class of the test peers, used both for the stored datasets and for the C-STORE
	 * connection.
	 */
	private static final String SC = DicomTestPeers.SC;

	/**
	 * Archive process handle, stopped in stopArchive.
	 */
	private static Process dcmqrscp;
	/**
	 * Listening port of the archive, picked free before its configuration file is written.
	 */
	private static int qrPort;

	@TempDir
	static File tmp;

	/** the C-FIND setting these nodes read, next to the DICOM settings of the test peers */
	public static class FindSource extends DicomTestPeers.XmlSource {
		/**
		 * Per instance: the first requestKey loads the one ReduceFindMemory setting, later calls
		 * answer false.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			try {
				// Sets ReduceFindMemory to false under listtext.dicom.device.config.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(("<PacsConfiguration><LookupSequence>"
						+ "<Sequence Key=\"listtext\" Value=\"Manufacturer\"/></LookupSequence><Manufacturer>"
						+ "<Config Key=\"listtext\"><Config Key=\"dicom\"><Config Key=\"device\"><Config Key=\"config\">"
						+ "<Config Key=\"ReduceFindMemory\" Type=\"Boolean\">false</Config>"
						+ "</Config></Config></Config></Config></Manufacturer></PacsConfiguration>")
						.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}

		@Override
		public boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type) {
			return false;
		}
	}

	@BeforeAll
	static void startArchive() throws Exception {
		// the viewer's start sets the tags its C-FINDs must return; the searches wait for it
		DicomCFindConst.setRequiredTags(Collections.emptySet(), Collections.emptySet());
		DicomTestPeers.register();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + FindSource.class.getName() + "\"/>");
		// Contributed only when missing, so a platform shared with other tests does not get a
		// second factory.
		if (!BaseTestPlatform.hasExtensions(IDataInfoFactory.EXT_PT)) {
			BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		// The port is picked before the file is written, because dcmqrscp reads its port from that
		// file.
		qrPort = DicomTestPeers.freePort();
		File qrDir = new File(tmp, "qr");
		qrDir.mkdirs();
		File qrConfig = new File(tmp, "dcmqrscp.cfg");
		// The AE table maps the called title QRSCP to the qr directory; any other called title is
		// unknown to dcmqrscp, which failsForAnUnknownArchive relies on.
		Files.write(qrConfig.toPath(), ("NetworkTCPPort = " + qrPort + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
				+ "HostTable BEGIN\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
				+ "AETable BEGIN\nQRSCP " + qrDir + " RW (100, 64mb) ANY\nAETable END\n").getBytes(StandardCharsets.US_ASCII));
		dcmqrscp = DicomTestPeers.start(tmp, qrPort, "dcmqrscp", "-c", qrConfig.getPath());

		// The store connection uses SC as its SOP class, the same class the instances declare.
		DicomCompositeCStoreSCU cstore = new DicomCompositeCStoreSCU(new SimpleDicomNode("127.0.0.1", qrPort, "QRSCP", null), SC);
		cstore.connect();
		try {
			cstore.store(instance("2.25.1", "2.25.1.1", "2.25.1.1.1"));
			cstore.store(instance("2.25.1", "2.25.1.1", "2.25.1.1.2"));
			cstore.store(instance("2.25.2", "2.25.2.1", "2.25.2.1.1"));
		} finally {
			// Closed in finally so a failed store does not leave the connection open.
			cstore.close();
		}
	}

	@AfterAll
	static void stopArchive() throws Exception {
		DicomTestPeers.stop(dcmqrscp);
	}

	/**
	 * Builds a minimal 2 by 2, 8-bit monochrome image of patient NODETEST1; only the three UIDs
	 * differ between calls.
	 */
	private static Attributes instance(String studyUID, String seriesUID, String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, SC);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.PatientName, VR.PN, "Roe^Richard");
		ds.setString(Tag.PatientID, VR.LO, "NODETEST1");
		ds.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, seriesUID);
		ds.setString(Tag.StudyDate, VR.DA, "20240102");
		ds.setString(Tag.Modality, VR.CS, "OT");
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		ds.setInt(Tag.Rows, VR.US, 2);
		ds.setInt(Tag.Columns, VR.US, 2);
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		// 4 bytes of pixel data: 2 rows by 2 columns at 1 byte each.
		ds.setBytes(Tag.PixelData, VR.OB, new byte[4]);
		return ds;
	}

	/**
	 * Creates a node through the provider from properties, the way a configured archive is built:
	 * host, port and both AE titles.
	 */
	private static IDataInfoNode node(int port, String aet) throws Exception {
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", Integer.toString(port));
		p.setProperty("calledAET", aet);
		p.setProperty("callingAET", DicomTestPeers.OWN_AET);
		DicomDataInfoNodeProvider provider = new DicomDataInfoNodeProvider();
		assertEquals("DICOM", provider.getType());
		// ARCHIVE is the node's name; its source AE title comes from calledAET, as the first test
		// checks.
		return provider.createDataNode("ARCHIVE", p);
	}

	/** a search for one patient ID, as the search panel builds it */
	private static IFilter patientFilter(String patientID) {
		return filter(Level.Patient, Tag.PatientID, VR.LO, patientID);
	}

	/** a search for one value of one level's key, down to that level */
	private static IFilter filter(Level level, int tag, VR vr, String value) {
		// Each call builds a new filter; the key is set only at the chosen level, and there is no
		// cut or expand level.
		return new IFilter() {
			// Modifiers are kept in a map so values put on the filter can be read back.
			private final Map<FilterModifiers.IFilterModifier<?>, Object> modifiers = new HashMap<>();

			@Override
			public Level getMinLevel() {
				return Level.Patient;
			}

			@Override
			public Level getLeafLevel() {
				return level;
			}

			@Override
			public Level getRootLevel() {
				return Level.Patient;
			}

			@Override
			public String getName() {
				return "patient";
			}

			@Override
			public Attributes getAsDicomObject() {
				// The filter's DICOM object is the dataset of its leaf level.
				return getLevel(level).get(0);
			}

			@Override
			public List<Attributes> getLevel(Level archiveLevel) {
				Attributes ds = new Attributes();
				// Every other level gets an empty dataset, so it adds no matching key.
				if (archiveLevel == level) {
					ds.setString(tag, vr, value);
				}
				return Collections.singletonList(ds);
			}

			@Override
			public Level getCutLevel() {
				return null;
			}

			@Override
			public Level getExpandLevel() {
				return null;
			}

			@Override
			public IFilter cloneFilter() {
				// Returns itself, so a clone shares the modifier map with the original.
				return this;
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getModifierValue(FilterModifiers.IFilterModifier<T> modifier) {
				// Unchecked cast: putModifierValue only stores a value of the modifier's own type
				// T.
				return (T) modifiers.get(modifier);
			}

			@Override
			public <T> void putModifierValue(FilterModifiers.IFilterModifier<T> modifier, T value) {
				modifiers.put(modifier, value);
			}
		};
	}

	@Test
	void findsPatientsStudiesAndImagesOfTheArchive() throws Exception {
		IDataInfoNode node = node(qrPort, "QRSCP");
		assertEquals("QRSCP", node.getSourceAET());
		// A patient ID the archive does not hold gives a root with no patients, not an error.
		assertTrue(DataInfoUtilities.getLevel(node.getDataInfo(patientFilter("NOBODY")), IPatientInfo.class).isEmpty());
		IRootInfo root = node.getDataInfo(patientFilter("NODETEST1"));

		List<IPatientInfo> patients = DataInfoUtilities.getLevel(root, IPatientInfo.class);
		assertEquals(1, patients.size());
		assertEquals("NODETEST1", patients.get(0).getAttributes().getString(Tag.PatientID));
		// Identity check: the patient info points back to the node that found it.
		assertTrue(patients.get(0).getSource() == node);
		// the lower levels are queried when they are first asked for
		assertEquals(2, DataInfoUtilities.getLevel(root, IStudyInfo.class).size());
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(root, IObjectInfo.class);
		// Three objects across both studies: 2.25.1.1.1, 2.25.1.1.2 and 2.25.2.1.1.
		assertEquals(3, objects.size());
		// The second image of the first series is among them, so both images of that series were
		// found.
		assertTrue(objects.stream().anyMatch(o -> "2.25.1.1.2".equals(o.getSOPInstanceUID())));
	}

	@Test
	void findsNothingForAnImageTheArchiveDoesNotHold() throws Exception {
		IDataInfoNode node = node(qrPort, "QRSCP");
		// The first series holds only instances ending .1 and .2, so no stored instance matches.
		IRootInfo root = node.getDataInfo(filter(Level.Object, Tag.SOPInstanceUID, VR.UI, "2.25.1.1.99"));
		assertTrue(DataInfoUtilities.getLevel(root, IObjectInfo.class).isEmpty());
	}

	@Test
	void failsForAnUnknownArchive() throws Exception {
		// Same port, but dcmqrscp has no AE title UNKNOWN in its AE table.
		IDataInfoNode node = node(qrPort, "UNKNOWN");
		// Any exception type passes; only the failure itself is checked.
		assertThrows(Exception.class, () -> node.getDataInfo(patientFilter("NODETEST1")));
	}

	@Test
	void failsForASeriesSearchWhenTheArchiveCannotBeReached() throws Exception {
		// A newly picked free port that no peer was started on, so there is nothing to connect to.
		DicomDatabaseAccess access = new DicomDatabaseAccess(new SimpleDicomNode("127.0.0.1", DicomTestPeers.freePort(),
				"QRSCP", DicomTestPeers.OWN_AET), null, true, false, false);
		// A search from the patient level down to the series level must report the failed
		// connection as DicomException rather than as an empty result.
		assertThrows(DicomException.class, () -> access.getHierarchicalDataInfo(
				filter(Level.Series, Tag.SeriesInstanceUID, VR.UI, "2.25.1.1"), Level.Patient, Level.Series));
	}
}
