/*
 * Sets up a platform where auditing reads its repository host, port and protocol from an in-memory
 * configuration that points at a local UDP socket, then makes audit calls and reads the datagrams
 * they produce. The setup order matters: the configuration source is contributed before auditing,
 * the event engine, dispatcher and listener synchronization are added so the application shutdown
 * can reach the DICOM shutdown listener, and a login runs first so records carry a user name. Each
 * test first assumes the auditing host is configured, because configuration read before this
 * source was registered leaves it missing.
 */
package com.renvorio.pacs.auditing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.dicom.device.DicomShutdownListener;
import com.renvorio.pacs.event.EventEngine;
import com.renvorio.pacs.event.IEventDispatcher;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventHook;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Connection;
import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Audit records of the program's actions go as syslog messages (DICOM audit XML) to the configured
 * audit record repository; here a UDP socket on 127.0.0.1 stands for it. A second destination is
 * made for teaching files.
 */
class AuditTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { AuditEclipseImpl.class,
			com.renvorio.pacs.login.URLProviderFactoryEclipseImpl.class };

	private static DatagramSocket repository;
	/**
	 * Receiving socket for the alternative destination that createAlternativeAuditing builds in
	 * the first test.
	 */
	private static DatagramSocket secondRepository;

	/** The audit repository settings, read by the auditing contributed to its extension point. */
	public static class AuditSource extends BaseTestPlatform.Source {
		/**
		 * Set in platform before the source is contributed, since requestKey parses it on its
		 * first call.
		 */
		static String config;
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			// Per instance: the first call feeds the whole configuration into the cache and
			// answers true; later calls answer false so it is not parsed again.
			if (loaded) {
				return false;
			}
			try {
				// A parse failure is rethrown unchecked, so a broken configuration fails the setup
				// and does not leave auditing unconfigured.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		// Port 0 takes a free ephemeral port; the port actually chosen is written into the
		// configuration below.
		repository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		secondRepository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// With a 10 second timeout, receive throws SocketTimeoutException when no record arrives,
		// so a test fails and does not hang.
		repository.setSoTimeout(10_000);
		secondRepository.setSoTimeout(10_000);
		// The lookup sequence resolves the auditing key through the Manufacturer section, whose
		// host, port and UDP protocol point at the first socket.
		AuditSource.config = "<PacsConfiguration><LookupSequence><Sequence Key=\"auditing\" Value=\"Manufacturer\"/>"
				+ "</LookupSequence><Manufacturer><Config Key=\"auditing\">"
				+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config>"
				+ "<Config Key=\"port\" Type=\"Long\">" + repository.getLocalPort() + "</Config>"
				+ "<Config Key=\"protocol\" Type=\"String\">UDP</Config>"
				+ "<Config Key=\"tlsCipherSuites\" Type=\"String\"></Config>"
				+ "</Config></Manufacturer></PacsConfiguration>";
		BaseTestPlatform.registerConfiguration();
		// Contributed before auditing is created, so the auditing keys are there when auditing
		// first reads its settings.
		BaseTestPlatform.extend(com.renvorio.pacs.config.IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + AuditSource.class.getName() + "\"/>");
		BaseTestPlatform.declare(IEventEngine.EXT_PT, IEventDispatcher.EXT_PT, IEventHook.SYNC_EXT_PT,
				IEventHook.ASYNC_EXT_PT, IEventListener.EXT_PT, IEventListenerProvider.EXT_PT,
				IEventListenerProvider.EVENTLISTENER_PROVIDER_EXT_PT, IListenerSynchronization.EXT_PT);
		// Each of these is contributed only when missing, so a platform shared with other tests is
		// not given a second engine, synchronization, dispatcher or URL provider.
		if (!BaseTestPlatform.hasExtensions(IEventEngine.EXT_PT)) {
			BaseTestPlatform.extend(IEventEngine.EXT_PT, "<engine class=\"" + EventEngine.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IListenerSynchronization.EXT_PT)) {
			BaseTestPlatform.extend(IListenerSynchronization.EXT_PT,
					"<synchronization class=\"" + ListenerSynchronization.class.getName() + "\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IEventDispatcher.EXT_PT)) {
			BaseTestPlatform.extend(IEventDispatcher.EXT_PT,
					"<dispatcher class=\"com.renvorio.pacs.event.dispatch.exp.EventDispatcher\"/>");
		}
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT,
					"<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		// the direct login gives the user the audit records name
		WindowsSingleSignOn login = new WindowsSingleSignOn();
		login.verifyLogin(null);
		login.createLoginConfiguration(null);
		// The first test checks with instanceof that Audit.getInstance returns this
		// implementation.
		BaseTestPlatform.extend(IAuditing.EXT_PT, "<auditing class=\"" + Auditing.class.getName() + "\"/>");
		// the application's shutdown reaches the DICOM shutdown listener; the DICOM settings, no device
		BaseTestPlatform.extend(IEventListener.EXT_PT, "<listener class=\"" + DicomShutdownListener.class.getName()
				+ "\" path=\"" + ApplicationManagement.LISTENER_GROUP + "\"/>");
		BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
				"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		DicomTestPeers.register();
	}

	@AfterAll
	static void close() {
		repository.close();
		secondRepository.close();
	}

	private static String receive(DatagramSocket socket) throws Exception {
		// A 65536-byte buffer holds any UDP payload, so a record is never cut short.
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		socket.receive(packet);
		// Only the received length is decoded, as UTF-8; the rest of the buffer is left-over
		// space.
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Test
	void sendsTheRecordsOfTheProgramsActions() throws Exception {
		// Without the auditing.host key there is no repository to read from, so the test is
		// skipped rather than left to time out in receive.
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("auditing.host"),
				"the configuration was read before the audit test source was registered");
		IAuditing audit = Audit.getInstance();
		assertTrue(audit instanceof Auditing);
		assertTrue(audit.isUseable());
		// The calling AE title is set before the first record; the second test covers an auditing
		// that never had one set.
		audit.setCallingAET("TESTAE");

		// Records are read back in the order the calls are made, so each receive follows its own
		// log call on the same socket.
		audit.logApplicationStartup("TESTAE");
		String startup = receive(repository);
		// syslog header, then the DICOM audit message: Application Activity, Application Start
		assertTrue(startup.startsWith("<"), startup);
		assertTrue(startup.contains("110100"), startup);
		assertTrue(startup.contains("110120"), startup);
		// The user name comes from the login done in platform.
		assertTrue(startup.contains(System.getProperty("user.name")), startup);

		Attributes study = new Attributes();
		study.setString(Tag.PatientID, VR.LO, "PID1");
		study.setString(Tag.PatientName, VR.PN, "Doe^John");
		study.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.4");
		study.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
		study.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4.1.1");
		// One dataset holds the patient, study and instance keys that the record is checked for
		// below.
		audit.logStudyUsed(Arrays.asList(study));
		String used = receive(repository);
		// DICOM Instances Accessed, with the study and the patient
		assertTrue(used.contains("110103"), used);
		assertTrue(used.contains("1.2.3.4"), used);
		assertTrue(used.contains("PID1"), used);

		// the second destination (teaching files) sends the same records elsewhere
		IAuditing second = audit.createAlternativeAuditing("TF", "127.0.0.1", secondRepository.getLocalPort(),
				Connection.Protocol.SYSLOG_UDP);
		// The alternative auditing was built with its own host and port, so this record must
		// arrive at secondRepository, not at repository.
		second.logApplicationShutdown("TESTAE");
		String shutdown = receive(secondRepository);
		assertTrue(shutdown.contains("110121"), shutdown);
		// indexOf of -1 shows the shutdown record does not also carry the start code 110120.
		assertEquals(-1, shutdown.indexOf("110120"));
	}

	@Test
	void aTransferLoggedBeforeTheCallingAETitleIsSetStillGivesItsRecord() throws Exception {
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("auditing.host"),
				"the configuration was read before the audit test source was registered");
		// Empty host and port 0 give a destination nothing listens on; the test checks only that a
		// record object is returned, not that it is delivered.
		IAuditing fresh = Audit.getInstance().createAlternativeAuditing("TF", "", 0, Connection.Protocol.SYSLOG_UDP);
		Attributes instance = new Attributes();
		instance.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.4");

		// Fails if logging a transfer without a calling AE title yields null.
		assertNotNull(fresh.logSendedDICOMInstances("DEST", "desthost", "DESTAE", Arrays.asList(instance)));
	}

	/** The CD viewer makes no DICOM device; its shutdown still sends Application Stop. */
	@Test
	void sendsApplicationStopAtShutdownWithoutADicomDevice() throws Exception {
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("auditing.host"),
				"the configuration was read before the audit test source was registered");
		// Runs the real application shutdown, which reaches the DicomShutdownListener contributed
		// in platform.
		ApplicationManagement.getInstance().shutdown(false);
		// The shutdown must end with EXIT_OK before its record is read.
		assertEquals(IApplication.EXIT_OK, ApplicationManagement.getInstance().waitForTermination());
		// The stop record must have been sent without a DICOM device being created on the way.
		assertFalse(DicomDeviceFactory.getInstance().isDeviceCreated());
		// Read from the first socket: the stop record goes to the configured repository.
		String stop = receive(repository);
		assertTrue(stop.contains("110100"), stop);
		assertTrue(stop.contains("110121"), stop);
		assertEquals(-1, stop.indexOf("110120"));
	}
}
