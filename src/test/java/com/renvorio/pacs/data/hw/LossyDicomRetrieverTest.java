/*
 * Sets up a memory-only data cache, the viewer's DICOM cache handler, DicomDataManager4 as
 * requester and the lossy retriever provider. A local HTTP server on /wado records each query and
 * answers with a small marker body. The test builds a study, series and object tree for a 2-frame
 * 16x16 object, whose source is a proxy that only returns an archive identifier carrying wadoURI.
 * It marks the object as lossy-only, submits a request and waits for it. It then checks the final
 * status, the exact WADO queries in order, and the cached frames.
 */
package com.renvorio.pacs.data.hw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.dicom.lw.identifier.DicomDataProviderIdentifier;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.impl.IMPAXEELossyInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.impaxee.cdviewer.cache.CacheHandler;
import com.renvorio.pacs.impaxee.cdviewer.cache.NonPersistentCache;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An object whose instance is known only as a lossy WADO image is loaded through the DICOM
 * data requester by the lossy retriever: one WADO JPEG request per frame (quality from
 * listtext.hw.lossyQualitySetting) to the archive's wadoURI on 127.0.0.1, each frame kept in the
 * cache as JPEG Baseline, and the load reported as a lossy success.
 */
class LossyDicomRetrieverTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.hw.DicomDataRequesterEclipseImpl.class,
			com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class };

	/**
	 * The HTTP handler adds to it on server threads while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private static final List<String> queries = new CopyOnWriteArrayList<>();
	private static HttpServer wado;

	@BeforeAll
	static void platform() throws Exception {
		// the DICOM data requester asks the DICOM cache first; only the media viewer's CacheHandler
		// (on its memory-only cache) serves the DicomCache point, so the test joins those
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<provider class=\"" + NonPersistentCache.class.getName() + "\" priority=\"200\"/>");
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + CacheHandler.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomRetrieverProvider.EXT_PT,
				"<provider class=\"" + LossyDicomRetrieverProvider.class.getName() + "\" priority=\"10\"/>");
		// Port 0 binds a free port, and backlog 0 leaves the queue length to the system default.
		wado = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		wado.createContext("/wado", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			queries.add(query);
			// Each query ends with the one-digit frameNumber, so frameNumber=1 is answered with
			// the bytes "JPEG1" and frameNumber=2 with "JPEG2". Only the bytes are compared later,
			// not decoded.
			byte[] jpeg = ("JPEG" + query.substring(query.length() - 1)).getBytes();
			exchange.sendResponseHeaders(200, jpeg.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(jpeg);
			}
		});
		wado.start();
	}

	@AfterAll
	static void stop() {
		wado.stop(0);
	}

	@Test
	void loadsEachFrameAsLossyJpeg() throws Exception {
		DicomDataProviderIdentifier archive = new DicomDataProviderIdentifier("PACS", "127.0.0.1", 104, "PACS", null);
		// Points the identifier at the local server; the retriever builds its WADO URLs from this
		// property.
		archive.getPropertiesOwner().properties().setProperty("wadoURI", "http://127.0.0.1:" + wado.getAddress().getPort() + "/wado");
		// The proxy answers only getIdentifier; a call to any other method of the source throws,
		// which fails the load.
		IDataInfoSource source = (IDataInfoSource) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataInfoSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getIdentifier")) {
						return archive;
					}
					throw new UnsupportedOperationException(method.getName());
				});
		IDataInfoFactory factory = new DataInfoFactory();
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3");
		IStudyInfo study = factory.createStudyInfo(null, st, "1.2.3");
		ISeriesInfo series = factory.createSeriesInfo(study, new Attributes(), "1.2.3.4");
		study.addChild(series);
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
		// Two frames lead to two WADO requests, and Rows 16 is checked later on the frame
		// description.
		ds.setInt(Tag.NumberOfFrames, VR.IS, 2);
		ds.setInt(Tag.Rows, VR.US, 16);
		ds.setInt(Tag.Columns, VR.US, 16);
		IObjectInfo object = factory.createObjectInfo(series, ds, "1.2.3.4.5");
		series.addChild(object);
		object.setSource(source);
		object.setInstanceInfo(IMPAXEELossyInstanceInfo.singleton);

		// The listener fills these from whichever thread the requester calls it on, hence the
		// concurrent collections.
		Map<Integer, IPixelDataInfo> frames = new ConcurrentHashMap<>();
		List<IDicomDataListener.Status> finished = new CopyOnWriteArrayList<>();
		IDicomDataRequester requester = DicomDataRequester.getInstance();
		IDicomDataRequest request = requester.createDicomDataRequest(object);
		request.setListener(new DicomDataListenerAdapter() {
			@Override
			public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
				frames.put(frameNumber, pixelData);
			}

			@Override
			public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
				finished.add(status);
			}
		});
		requester.addRequest(request);
		// Waits up to 20,000 ms; false would mean the load did not finish in time.
		assertTrue(request.waitUntilFinished(20000));

		assertEquals(List.of(IDicomDataListener.Status.LossySuccess), finished);
		// Quality 80 comes from the shipped configuration. The list equality also fixes the order,
		// frame 1 before frame 2.
		assertEquals(List.of("requestType=WADO&contentType=image/jpeg&studyUID=1.2.3&seriesUID=1.2.3.4&objectUID=1.2.3.4.5&imageQuality=80&frameNumber=1",
				"requestType=WADO&contentType=image/jpeg&studyUID=1.2.3&seriesUID=1.2.3.4&objectUID=1.2.3.4.5&imageQuality=80&frameNumber=2"),
				queries);
		assertEquals(2, frames.size());
		assertEquals("1.2.840.10008.1.2.4.50", frames.get(1).getTransferSyntaxUID());
		assertEquals(16, frames.get(1).getDescription().getInt(Tag.Rows, 0));
		// Listener frame numbers start at 0 while WADO frame numbers start at 1. Key 1 therefore
		// holds the answer to frameNumber=2, which is "JPEG2".
		PixelDataReader reader = new PixelDataReader(frames.get(1));
		assertArrayEquals("JPEG2".getBytes(), ((ByteArrayContainer) reader.getData()).getData());
		reader.releaseData();
	}
}
