package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.ConfigurationSourceFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.IConfigurationSource.ConfigSourcePriority;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.device.VerificationDicomService;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.profiler.IProfiler;
import com.renvorio.pacs.listtext.dicomstoragecommitment.service.StorageCommitmentDicomService;
import com.renvorio.pacs.listtext.dicomstoragecommitment.service.StorageCommitmentSCU;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * For the tests of the DICOM network jobs: the program's DICOM settings (device TESTAE listening on
 * 127.0.0.1 at a free port, the SOP classes and transfer syntaxes it offers, the Q/R C-FIND
 * capability), given through a configuration source registered like the program's own, the DICOM
 * service and transfer capability extensions (Verification, Storage Commitment), and the Debian
 * dcmtk peers the tests start.
 */
public final class DicomTestPeers {

	/**
	 * The AE title of the program's own device in the settings below; echoscu must call this title
	 * to be answered.
	 */
	public static final String OWN_AET = "TESTAE";
	/**
	 * The one SOP class in the sopclasses list; the SCUs are built for it and the test data sets
	 * use it.
	 */
	public static final String SC = "1.2.840.10008.5.1.4.1.1.7";

	/**
	 * The factory implementations the program loads by name (FactorySelector), named here so that a
	 * test compiled alone compiles them too.
	 */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.config.ConfigurationSourceFactoryEclipseImpl.class,
			com.renvorio.pacs.login.URLProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.profiler.ProfilerEclipseImpl.class,
			com.renvorio.pacs.data.dicom.device.DicomServiceFactoryEclipseImpl.class,
			com.renvorio.pacs.data.dicom.transfercapability.TransferCapabilityFactoryEclipseImpl.class };

	/**
	 * registered, ownPort and config are written only inside the synchronized register().
	 */
	private static boolean registered;
	private static int ownPort;
	static String config;

	private DicomTestPeers() {
	}

	/** A configuration source holding the DICOM settings. */
	public static class XmlSource implements IConfigurationSource {
		/**
		 * The whole configuration goes into the cache on the first key request; later requests
		 * return false.
		 */
		private boolean loaded;

		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			try {
				// config is null until register() has run; an earlier request fails here and comes
				// out as an IllegalStateException.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				// requestKey declares no checked exception, so parse errors are wrapped.
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}

		/**
		 * The source is read-only: updates and modifications are never taken, and the store
		 * methods do nothing.
		 */
		public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> path, String role, boolean force) {
			return false;
		}

		public boolean valueModified(String key, ConfigLevel configLevel, String role, Object value, ConfigType type) {
			return false;
		}

		public void storeForRole(String role) {
		}

		public void storeConfig() {
		}

		public ConfigSourcePriority getPriority() {
			return ConfigSourcePriority.Medium;
		}

		public boolean isSupportingRoles() {
			return false;
		}

		public void notifyPluginNotCached(String plugin, String id, String description) {
		}

		public void notifyPluginNotCached(String plugin, List<String> path, String description) {
		}
	}

	/**
	 * One keyed value, e.g. c("Port", "Long", 11112) gives <Config Key="Port"
	 * Type="Long">11112</Config>. The value goes in unescaped, so it must not hold XML markup.
	 */
	private static String c(String key, String type, Object value) {
		return "<Config Key=\"" + key + "\" Type=\"" + type + "\">" + value + "</Config>";
	}

	/**
	 * One entry of an ordered list; Order gives its place, e.g. ts(0, uid, "default") is the first
	 * transfer syntax.
	 */
	private static String ts(int order, String uid, String types) {
		return "<Config Order=\"" + order + "\">" + c("uid", "String", uid) + c("types", "String", types) + "</Config>";
	}

	/** Registers the settings and extensions once per JVM; returns the port of the program's own SCP. */
	public static synchronized int register() throws Exception {
		// Later calls return the first port and contribute nothing again; the extensions exist
		// once per JVM.
		if (registered) {
			return ownPort;
		}
		// The port is chosen first because it goes into the NetworkConnection entry of the
		// settings.
		ownPort = freePort();
		// The nested Keys form the setting paths, e.g.
		// com/renvorio/pacs/data/base/uids/sopclasses. The application entity refers to its
		// connection by the CommonName "dicom".
		config = "<PacsConfiguration><LookupSequence><Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
				+ "<Sequence Key=\"com\" Value=\"Local.Manufacturer\"/></LookupSequence><Manufacturer>"
				+ "<Config Key=\"com\"><Config Key=\"renvorio\"><Config Key=\"pacs\"><Config Key=\"data\"><Config Key=\"base\">"
				+ "<Config Key=\"uids\"><ConfigList Key=\"sopclasses\"><Config Order=\"0\">" + c("uid", "String", SC)
				+ c("types", "String", "image,sc") + "</Config></ConfigList><ConfigList Key=\"transfersyntaxes\">"
				+ ts(0, "1.2.840.10008.1.2.1", "default,image,lossless") + ts(1, "1.2.840.10008.1.2", "default,image,lossless")
				+ ts(2, "1.2.840.10008.1.2.4.50", "image,lossy")
				+ "</ConfigList></Config></Config></Config></Config></Config></Config>"
				+ "<Config Key=\"listtext\"><Config Key=\"dicom\">"
				+ "<Config Key=\"qrcfind\"><ConfigList Key=\"uids\"><Config Order=\"0\">"
				+ c("uid", "String", "1.2.840.10008.5.1.4.1.2.2.1")
				+ c("tsuids", "String", "1.2.840.10008.1.2.1,1.2.840.10008.1.2") + c("extInfo", "String", "1,0,0")
				+ "</Config></ConfigList></Config>"
				+ "<Config Key=\"device\"><Config Key=\"config\">"
				+ "<Config Key=\"Device\">" + c("DeviceName", "String", "TEST") + c("Installed", "Boolean", "true") + "</Config>"
				+ "<ConfigList Key=\"NetworkConnection\"><Config Order=\"0\">" + c("CommonName", "String", "dicom")
				+ c("Hostname", "String", "127.0.0.1") + c("Port", "Long", ownPort) + "</Config></ConfigList>"
				+ "<ConfigList Key=\"NetworkApplicationEntity\"><Config Order=\"0\">" + c("AETitle", "String", OWN_AET)
				+ c("AssociationAcceptor", "Boolean", "true") + c("AssociationInitiator", "Boolean", "true")
				+ c("NetworkConnectionReference", "String", "dicom") + c("isDefault", "Boolean", "true")
				+ "</Config></ConfigList>"
				+ "</Config></Config></Config></Config></Manufacturer></PacsConfiguration>";
		StringBuilder points = new StringBuilder();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// extension points another test declared already are not declared again
		for (String id : new String[] { IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT, IDicomService.EXT_PT,
				ITransferCapabilityProvider.EXT_PT, IProfiler.EXT_PT }) {
			// With no registry all four points are declared.
			if (registry == null || registry.getExtensionPoint(id) == null) {
				points.append("<extension-point id=\"").append(id).append("\" name=\"")
						.append(id.substring(id.lastIndexOf('.') + 1)).append("\"/>");
			}
		}
		TestExtensionRegistry.contribute("dicom-test-peers", points
				+ "<extension point=\"" + IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT + "\"><source class=\""
				+ XmlSource.class.getName() + "\"/></extension>"
				+ "<extension point=\"" + IDicomService.EXT_PT + "\"><service class=\""
				+ VerificationDicomService.class.getName() + "\"/><service class=\""
				+ StorageCommitmentDicomService.class.getName() + "\"/></extension>"
				+ "<extension point=\"" + ITransferCapabilityProvider.EXT_PT + "\"><provider class=\""
				+ VerificationDicomService.VerificationTransferCapabilityProvider.class.getName() + "\"/><provider class=\""
				+ StorageCommitmentDicomService.StorageCommitTransferCapabilityProvider.class.getName() + "\"/><provider class=\""
				+ StorageCommitmentSCU.StorageCommitSCUTransferCapabilityProvider.class.getName() + "\"/></extension>");
		// Set only after the contribution succeeded; an exception before this leaves it false, so
		// a later call tries again.
		registered = true;
		// A source list read before this call would lack XmlSource.
		forgetConfigurationSources();
		return ownPort;
	}

	/**
	 * The configuration reads the list of sources once per JVM; a test class that registered its own
	 * source earlier (ConfigTreeTest) would hide this one, and this one would hide a later one. The
	 * list is taken again from the extension registry at its next use; call it after the tests too.
	 */
	public static void forgetConfigurationSources() throws Exception {
		// Reaches the private static field by its name; renaming it makes this throw
		// NoSuchFieldException.
		Field implementation = ConfigurationSourceFactory.class.getDeclaredField("implementation");
		implementation.setAccessible(true);
		implementation.set(null, null);
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick one. The socket closes at once, so the port is free when
		// returned but not reserved.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts a dcmtk tool (output to a log file in dir) and waits until it listens on port. */
	public static Process start(File dir, int port, String... cmd) throws Exception {
		// stderr goes into the same log, named e.g. storescp-11112.log inside dir.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File(dir, cmd[0] + "-" + port + ".log")).start();
		// Up to 100 tries 50 ms apart, about 5 s plus connect time.
		for (int i = 0; i < 100; i++) {
			// A successful connect shows the tool is listening; the probe socket is closed at
			// once.
			try (Socket s = new Socket("127.0.0.1", port)) {
				return p;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		// A tool that never listens is not left running.
		p.destroy();
		throw new IllegalStateException(cmd[0] + " not listening on " + port);
	}

	/** Stops the tool and the processes it forked for associations. */
	public static void stop(Process p) throws InterruptedException {
		if (p != null) {
			// The children are found while the tool still runs; after it exits they no longer show
			// as its descendants.
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
			// Waits at most 5 s; the outcome is not checked.
			p.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
