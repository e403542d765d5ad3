/*
 * Checks how data sources are typed and how a WADO-URI is built and fetched. It uses a dcmtk
 * storescp peer and an in-process HTTP server, both started once for the class and stopped after
 * all tests. The HTTP handler records each request's query string in queries and answers with the
 * OBJECT bytes, so the fetch test can check both the body and the exact query. The classification
 * test sends one C-ECHO to storescp. Before the echo the device configuration holds no
 * implementation version name for ARCHIVE; after it, the name is there.
 */
package com.renvorio.pacs.data.dicom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.dicom.lw.identifier.DicomDataProviderIdentifier;
import com.renvorio.pacs.data.dicom.node.DicomNodeType;
import com.renvorio.pacs.data.dicom.node.DicomNodeTypeUtils;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.impaxee.glue.datanode.ImpaxEEDataInfoNodeIdentifier;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive nodes classified by their identifier type and, for DeepUnity archives, by
 * the implementation version name the archive gave at association (here dcmtk's storescp, which is
 * no current DeepUnity archive); WADO-URI requests built for a node's wadoURI and fetched from a
 * web server on 127.0.0.1.
 */
class WADOUtilsTest {

	/**
	 * The body the WADO endpoint returns for every request; the fetch test compares the stream
	 * with it byte for byte.
	 */
	private static final byte[] OBJECT = { 'D', 'I', 'C', 'M' };
	/**
	 * The handler appends from the HTTP server's thread while the test reads from its own thread,
	 * hence a concurrent list.
	 */
	private static final List<String> queries = new CopyOnWriteArrayList<>();

	private static HttpServer wado;
	private static Process storescp;
	private static int storePort;

	@TempDir
	static File tmp;

	@BeforeAll
	static void startServers() throws Exception {
		DicomTestPeers.register();
		storePort = DicomTestPeers.freePort();
		// storescp answers to the called AE title ARCHIVE on storePort; every identifier and node
		// in the tests uses this same pair.
		storescp = DicomTestPeers.start(tmp, storePort, "storescp", "-aet", "ARCHIVE", String.valueOf(storePort));
		// Port 0 lets the system choose a free port; the fetch test reads the chosen one back
		// through getAddress().getPort().
		wado = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		wado.createContext("/wado", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			// The declared length equals OBJECT.length, so the client's readAllBytes ends after
			// exactly those four bytes.
			exchange.sendResponseHeaders(200, OBJECT.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(OBJECT);
			}
		});
		wado.start();
	}

	@AfterAll
	static void stopServers() throws Exception {
		// A delay of 0 stops the HTTP server without waiting for open exchanges.
		wado.stop(0);
		DicomTestPeers.stop(storescp);
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * Builds a data source whose only working method is getIdentifier. Every other call, including
	 * toString, equals and hashCode, reaches the handler and throws UnsupportedOperationException
	 * with the method name, so these tests show which calls the code under test makes on a source.
	 */
	private static IDataInfoSource source(IDataProviderIdentifier identifier) {
		return (IDataInfoSource) Proxy.newProxyInstance(WADOUtilsTest.class.getClassLoader(),
				new Class<?>[] { IDataInfoSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getIdentifier")) {
						return identifier;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void classifiesNodesByTypeAndImplementationVersion() throws Exception {
		IDataInfoSource dicom = source(new DicomDataProviderIdentifier("PACS", "127.0.0.1", storePort, "ARCHIVE", null));
		assertEquals(DicomNodeType.DICOM, DicomNodeTypeUtils.getType(dicom));
		// A null source is typed OTHER rather than raising an error.
		assertEquals(DicomNodeType.OTHER, DicomNodeTypeUtils.getType((IDataInfoSource) null));
		// The listtext package has its own type enum and utility, and it is asked about the same
		// source.
		assertEquals(com.renvorio.pacs.listtext.dicom.DicomNodeType.DICOM, com.renvorio.pacs.listtext.dicom.DicomNodeTypeUtils.getType(dicom));
		// a DeepUnity archive known only by name: legacy (the default without -DserverConnection.legacyMode=false)
		IDataInfoSource deepUnity = source(new ImpaxEEDataInfoNodeIdentifier("AGFADICOMWADO", "DU", new Properties()));
		assertEquals(DicomNodeType.DEEP_UNITY_LEGACY, DicomNodeTypeUtils.getType(deepUnity));
		assertEquals(com.renvorio.pacs.listtext.dicom.DicomNodeType.IMPAX_EE_2x,
				com.renvorio.pacs.listtext.dicom.DicomNodeTypeUtils.getType(deepUnity));

		// after an association the archive's implementation version name decides
		SimpleDicomNode archive = new SimpleDicomNode("127.0.0.1", storePort, "ARCHIVE", null);
		// Nothing has associated with ARCHIVE yet, so no implementation version name is recorded.
		assertNull(DicomDeviceConfigurationFactory.getConfiguration().getImplVersionName("ARCHIVE"));
		// The echo is the only step between the two assertions on the configuration, so opening
		// this association is what records the peer's name.
		new DicomCompositeCStoreSCU(archive, DicomTestPeers.SC).echo();
		// dcmtk tools send an implementation version name beginning with "OFFIS".
		assertTrue(DicomDeviceConfigurationFactory.getConfiguration().getImplVersionName("ARCHIVE").startsWith("OFFIS"));
		// Once the name is known, neither utility family treats this peer as the newer archive
		// kind.
		assertFalse(DicomNodeTypeUtils.isCurrentDeepUnityArchive(archive));
		assertFalse(com.renvorio.pacs.listtext.dicom.DicomNodeTypeUtils.isIMPAXEE3xArchive(archive));
	}

	@Test
	void fetchesAnObjectByWadoURI() throws Exception {
		DicomDataProviderIdentifier identifier = new DicomDataProviderIdentifier("PACS", "127.0.0.1", storePort, "ARCHIVE", null);
		// The wadoURI property on the identifier points at the in-process server's /wado context,
		// whose port is known only at run time.
		identifier.getPropertiesOwner().properties().setProperty("wadoURI",
				"http://127.0.0.1:" + wado.getAddress().getPort() + "/wado");
		URL url = WADOUtils.makeFullURL(source(identifier), "1.2.3", "1.2.3.4", "1.2.3.4.5");
		try (InputStream in = url.openStream()) {
			assertArrayEquals(OBJECT, in.readAllBytes());
		}
		// Exactly one recorded query means the URL was opened once; the comparison also fixes the
		// order of the parameters, with requestType and contentType before the three UIDs.
		assertEquals(List.of("requestType=WADO&contentType=application/dicom&studyUID=1.2.3&seriesUID=1.2.3.4&objectUID=1.2.3.4.5"),
				queries);
	}
}
