package com.renvorio.pacs.data.export.tce;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.AuditEclipseImpl;
import com.renvorio.pacs.auditing.Auditing;
import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.impaxee.tce.TeachingFileConfig;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Teaching-file events audited to the second syslog destination of the teaching-file
 * configuration (listtext.lta.teachingfile.audit, here a UDP socket on 127.0.0.1), next to the
 * program's own audit repository.
 */
class TeachingFileAuditManagerTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { AuditEclipseImpl.class, TCEProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.listtext.clinicalcode.ClinicalCodeProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.login.URLProviderFactoryEclipseImpl.class };

	/**
	 * Static so the configuration source can read their ports; bound in platform() and closed in
	 * close().
	 */
	private static DatagramSocket repository;
	private static DatagramSocket teachingFileRepository;

	/** Both audit destinations. */
	public static class AuditSource extends BaseTestPlatform.Source {
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			// The lookup sequence sends "auditing" to Manufacturer and "listtext" to
			// Local.Manufacturer, and the one Manufacturer block holds both settings. Each port is
			// read from its live socket when this line runs.
			String config = "<PacsConfiguration><LookupSequence><Sequence Key=\"auditing\" Value=\"Manufacturer\"/>"
					+ "<Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/></LookupSequence><Manufacturer>"
					+ "<Config Key=\"auditing\"><Config Key=\"host\" Type=\"String\">127.0.0.1</Config>"
					+ "<Config Key=\"port\" Type=\"Long\">" + repository.getLocalPort() + "</Config></Config>"
					+ "<Config Key=\"listtext\"><Config Key=\"lta\"><Config Key=\"teachingfile\"><Config Key=\"audit\">"
					+ "<Config Key=\"enabled\" Type=\"Boolean\">true</Config><Config Key=\"syslog\">"
					+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config>"
					+ "<Config Key=\"port\" Type=\"Long\">" + teachingFileRepository.getLocalPort() + "</Config>"
					+ "</Config></Config></Config></Config></Config></Manufacturer></PacsConfiguration>";
			try {
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				// requestKey declares no checked exception, so a parse failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}

		@Override
		public ConfigSourcePriority getPriority() {
			return ConfigSourcePriority.Medium;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		// Port 0 lets the system choose a free port, which the configuration then reads back.
		repository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		teachingFileRepository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// With a 10-second receive timeout, a datagram that never arrives fails the test with a
		// timeout instead of blocking forever.
		repository.setSoTimeout(10_000);
		teachingFileRepository.setSoTimeout(10_000);
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + AuditSource.class.getName() + "\"/>");
		// The URL provider is added only when the point has no extension yet, so it is not
		// registered twice.
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		// the direct login gives the audit records their user
		WindowsSingleSignOn login = new WindowsSingleSignOn();
		login.verifyLogin(null);
		login.createLoginConfiguration(null);
		BaseTestPlatform.extend(IAuditing.EXT_PT, "<auditing class=\"" + Auditing.class.getName() + "\"/>");
		// Declares the teaching-file configuration point with the two names before a configuration
		// class is contributed to it.
		BaseTestPlatform.declare(ITeachingFileConfig.EXT_PT, "com.renvorio.pacs.data.export.tce.KeywordProvider",
				"com.renvorio.pacs.data.clinicalcode.ClinicalCodeProvider");
		BaseTestPlatform.extend(ITeachingFileConfig.EXT_PT, "<config class=\"" + TeachingFileConfig.class.getName() + "\"/>");
	}

	@AfterAll
	static void close() {
		repository.close();
		teachingFileRepository.close();
	}

	private static String receive(DatagramSocket socket) throws Exception {
		// 65536 bytes exceeds the largest UDP payload, so no datagram is cut short. Only
		// packet.getLength() bytes are decoded.
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Test
	void auditsViewedTeachingFilesToTheSecondRepository() throws Exception {
		TeachingFile<TeachingFile.ObjectReference> tf = TeachingFile.createQueryInstance();
		// The study UID set here is the value that must appear in the audit message.
		tf.putClientProperty(TeachingFile.ClientProperty.ATFI_STUID, "1.2.826.0.1.3680043.2.1125.5.1");
		// Sends the audit; receive then blocks until a datagram arrives or the 10-second timeout
		// ends.
		TeachingFileAuditManager.getInstance().logTFViewed(tf);
		String viewed = receive(teachingFileRepository);
		// DICOM Instances Accessed, for the teaching file's study
		assertTrue(viewed.contains("110103"), viewed);
		assertTrue(viewed.contains("1.2.826.0.1.3680043.2.1125.5.1"), viewed);
	}

	@Test
	void auditsCreatedTeachingFilesAsAReadExport() throws Exception {
		TeachingFile<Attributes> tf = TeachingFile.createExportInstance();
		tf.putClientProperty(TeachingFile.ClientProperty.ATFI_STUID, "1.2.826.0.1.3680043.2.1125.5.2");
		// The second argument is null; only the study UID is set on the teaching file.
		TeachingFileAuditManager.getInstance().logTFCreated(tf, null);
		String created = receive(teachingFileRepository);
		// Export, with the action code the standard gives it
		assertTrue(created.contains("110106"), created);
		assertTrue(created.contains("EventActionCode=\"R\""), created);
	}
}
